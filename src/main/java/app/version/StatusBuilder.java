/*
 * Protobuf lite builder for RequestBundles that starts from its shared default instance and
 * declares no setters of its own.
 */
package app.version;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class StatusBuilder extends GeneratedMessageLite.Builder<RequestBundles, StatusBuilder> implements MessageLiteOrBuilder {
    public StatusBuilder() {
        super(RequestBundles.getDefaultInstance());
    }
}

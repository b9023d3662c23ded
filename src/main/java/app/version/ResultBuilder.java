/*
 * Protobuf lite builder for ResultDefaults that starts from its shared default instance and
 * declares no setters of its own.
 */
package app.version;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class ResultBuilder extends GeneratedMessageLite.Builder<ResultDefaults, ResultBuilder> implements MessageLiteOrBuilder {
    public ResultBuilder() {
        super(ResultDefaults.getDefaultInstance());
    }
}

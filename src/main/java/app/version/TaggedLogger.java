/*
 * Protobuf lite builder for SettingsDefaults that starts from its shared default instance and
 * declares no setters of its own.
 */
package app.version;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class TaggedLogger extends GeneratedMessageLite.Builder<SettingsDefaults, TaggedLogger> implements MessageLiteOrBuilder {
    public TaggedLogger() {
        super(SettingsDefaults.getDefaultInstance());
    }
}

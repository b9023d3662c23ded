/*
 * Protobuf lite builder for PermissionCodes that starts from its shared default instance and
 * declares no setters of its own.
 */
package app.version;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class ConfigBuilder extends GeneratedMessageLite.Builder<PermissionCodes, ConfigBuilder> implements MessageLiteOrBuilder {
    public ConfigBuilder() {
        super(PermissionCodes.getDefaultInstance());
    }
}

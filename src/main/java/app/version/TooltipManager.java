package app.version;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Starts from the VersionInfo default instance and declares no setters of its own.
 */
public final class TooltipManager extends GeneratedMessageLite.Builder<VersionInfo, TooltipManager> implements MessageLiteOrBuilder {
    public TooltipManager() {
        super(VersionInfo.getDefaultInstance());
    }
}

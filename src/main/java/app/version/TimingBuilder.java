package app.version;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Starts from the given TimingDefaults instance and declares no setters of its own.
 */
public final class TimingBuilder extends GeneratedMessageLite.Builder<TimingDefaults, TimingBuilder> implements MessageLiteOrBuilder {
    public TimingBuilder() {
        this(TimingDefaults.getDefaultInstance());
    }

    public TimingBuilder(TimingDefaults defaultInstance) {
        super(defaultInstance);
    }
}

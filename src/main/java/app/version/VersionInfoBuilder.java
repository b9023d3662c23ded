/*
 * Protobuf lite builder for TimingMessage. Its setters write the start time, end time, duration
 * and timeout fields, and each returns the builder so calls can be chained before build.
 */
package app.version;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class VersionInfoBuilder extends GeneratedMessageLite.Builder<TimingMessage, VersionInfoBuilder> implements MessageLiteOrBuilder {
    public VersionInfoBuilder() {
        super(TimingMessage.getDefaultInstance());
    }

    public final VersionInfoBuilder setStartTime(long startTime) {
        // copyOnWrite gives the builder its own message before the write, so the shared default
        // instance and messages already built stay unchanged.
        copyOnWrite();
        TimingMessage.setStartTime((TimingMessage) this.instance, startTime);
        return this;
    }

    public final VersionInfoBuilder setEndTime(long endTime) {
        copyOnWrite();
        TimingMessage.setEndTime((TimingMessage) this.instance, endTime);
        return this;
    }

    public final VersionInfoBuilder setDuration(long duration) {
        copyOnWrite();
        TimingMessage.setDuration((TimingMessage) this.instance, duration);
        return this;
    }

    public final VersionInfoBuilder setTimeout(long timeout) {
        copyOnWrite();
        TimingMessage.setTimeout((TimingMessage) this.instance, timeout);
        return this;
    }
}

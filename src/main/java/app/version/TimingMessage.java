package app.version;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * A timing: start and end time, duration and timeout. VersionInfoBuilder builds it.
 */
public final class TimingMessage extends GeneratedMessageLite<TimingMessage, VersionInfoBuilder> implements MessageLiteOrBuilder {
    private static final TimingMessage DEFAULT_INSTANCE;

    private static volatile Parser<TimingMessage> PARSER = null;
    private long startTime_;
    private long endTime_;
    private long duration_;
    private long timeout_;

    static {
        TimingMessage timingMessage = new TimingMessage();
        DEFAULT_INSTANCE = timingMessage;
        GeneratedMessageLite.registerDefaultInstance(TimingMessage.class, timingMessage);
    }

    public static TimingMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    static void setStartTime(TimingMessage message, long startTime) {
        message.startTime_ = startTime;
    }

    static void setEndTime(TimingMessage message, long endTime) {
        message.endTime_ = endTime;
    }

    static void setDuration(TimingMessage message, long duration) {
        message.duration_ = duration;
    }

    static void setTimeout(TimingMessage message, long timeout) {
        message.timeout_ = timeout;
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object firstArg, Object secondArg) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new TimingMessage();
            case NEW_BUILDER:
                return new VersionInfoBuilder();
            case BUILD_MESSAGE_INFO:
                Object[] fields = {"startTime_", "endTime_", "duration_", "timeout_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0004\u0000\u0000\u0001\u0004\u0004\u0000\u0000\u0000\u0001\u0002\u0002\u0002\u0003\u0002\u0004\u0002", fields);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<TimingMessage> parser = PARSER;
                if (parser == null) {
                    synchronized (TimingMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }
}

package app.version;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * A message with no fields; BuilderFactory seeds each TimingBuilder from DEFAULT.
 */
public final class TimingDefaults extends GeneratedMessageLite<TimingDefaults, TimingBuilder> implements MessageLiteOrBuilder {
    public static final TimingDefaults DEFAULT;
    private static final TimingDefaults DEFAULT_INSTANCE;

    private static volatile Parser<TimingDefaults> PARSER = null;

    static {
        TimingDefaults message = new TimingDefaults();
        DEFAULT_INSTANCE = message;
        DEFAULT = message;
        GeneratedMessageLite.registerDefaultInstance(TimingDefaults.class, message);
    }

    public static TimingDefaults getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object firstArg, Object secondArg) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new TimingDefaults();
            case NEW_BUILDER:
                return new TimingBuilder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0000", null);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<TimingDefaults> parser = PARSER;
                if (parser == null) {
                    synchronized (TimingDefaults.class) {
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

package app.version;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * A message with no fields; ResultBuilder builds it.
 */
public final class ResultDefaults extends GeneratedMessageLite<ResultDefaults, ResultBuilder> implements MessageLiteOrBuilder {
    private static final ResultDefaults DEFAULT_INSTANCE;

    private static volatile Parser<ResultDefaults> PARSER = null;

    static {
        ResultDefaults message = new ResultDefaults();
        DEFAULT_INSTANCE = message;
        GeneratedMessageLite.registerDefaultInstance(ResultDefaults.class, message);
    }

    public static ResultDefaults getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object firstArg, Object secondArg) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new ResultDefaults();
            case NEW_BUILDER:
                return new ResultBuilder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0000", null);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<ResultDefaults> parser = PARSER;
                if (parser == null) {
                    synchronized (ResultDefaults.class) {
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

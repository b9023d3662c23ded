package app.version;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * A message with no fields; StatusBuilder builds it.
 */
public final class RequestBundles extends GeneratedMessageLite<RequestBundles, StatusBuilder> implements MessageLiteOrBuilder {
    private static final RequestBundles DEFAULT_INSTANCE;

    private static volatile Parser<RequestBundles> PARSER = null;

    static {
        RequestBundles message = new RequestBundles();
        DEFAULT_INSTANCE = message;
        GeneratedMessageLite.registerDefaultInstance(RequestBundles.class, message);
    }

    public static RequestBundles getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object firstArg, Object secondArg) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new RequestBundles();
            case NEW_BUILDER:
                return new StatusBuilder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0000", null);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<RequestBundles> parser = PARSER;
                if (parser == null) {
                    synchronized (RequestBundles.class) {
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

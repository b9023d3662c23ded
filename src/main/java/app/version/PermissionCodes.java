package app.version;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * A message with no fields; ConfigBuilder builds it.
 */
public final class PermissionCodes extends GeneratedMessageLite<PermissionCodes, ConfigBuilder> implements MessageLiteOrBuilder {
    private static final PermissionCodes DEFAULT_INSTANCE;

    private static volatile Parser<PermissionCodes> PARSER = null;

    static {
        PermissionCodes message = new PermissionCodes();
        DEFAULT_INSTANCE = message;
        GeneratedMessageLite.registerDefaultInstance(PermissionCodes.class, message);
    }

    public static PermissionCodes getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object firstArg, Object secondArg) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new PermissionCodes();
            case NEW_BUILDER:
                return new ConfigBuilder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0000", null);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<PermissionCodes> parser = PARSER;
                if (parser == null) {
                    synchronized (PermissionCodes.class) {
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

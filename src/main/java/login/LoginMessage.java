package login;

import com.connection.auth2.AuthMessage;
import com.connection.auth2.LoadedToken;
import com.connection.auth2.MobileAuthParams;
import com.connection.connect.PreLoginMessage;

import fields.FieldDefs;

import fix.message.FixMessage;

import java.util.Map;

import loginflow.LoginExtras;

/**
 * The login messages (type "A"): the login request, the answer to the server's challenge, auth
 * params, a secure-connect request; and the logout (type "5"). All but the logout may go out
 * before login completes. A login offers the credentials' tokens whose bit is in the auth mask.
 * The reply to a login carries its request id and a sub type: "C" a challenge, "S" success
 * (with the tokens asked for by the secondary mask), "F" failure.
 */
public class LoginMessage extends FixMessage implements PreLoginMessage {
    public static final String TYPE = "A";
    public static final String LOGOUT_TYPE = "5";
    public static final String AUTH_RESPONSE = "R";
    public static final String PLAIN_AUTH = "P";
    public static final String AUTH_PARAMS = "M";
    public static final String SECURE_CONNECT = "X";
    public static final String CHALLENGE = "C";
    public static final String SUCCESS = "S";
    public static final String FAILURE = "F";

    public LoginMessage(String type) {
        super(type);
    }

    public static LoginMessage create(Credentials credentials, long requestId, boolean reject, String deviceTag,
            boolean secureReconnect, String tag, MobileAuthParams params, boolean forceLogin, Object dataOptions,
            boolean switchToRw, Integer uiLevel, LoginExtras extras, boolean reset) {
        LoginMessage message = new LoginMessage(TYPE);
        message.addField(FieldDefs.ID.create(requestId));
        message.addField(FieldDefs.USERNAME.create(credentials.username()));
        message.addFlag(FieldDefs.PAPER, credentials.isPaper());
        message.addFlag(FieldDefs.REJECT, reject);
        message.addField(FieldDefs.DEVICE_TAG.create(deviceTag));
        message.addFlag(FieldDefs.SECURE_RECONNECT, secureReconnect);
        message.addField(FieldDefs.CLIENT_TAG.create(tag));
        message.addAuthParams(params);
        if (params != null) {
            for (LoadedToken token : MobileAuthParams.filterTokens(params.mask(), credentials.tokens()).values()) {
                message.addField(FieldDefs.TOKEN.create(token.type().id() + ":" + token.value()));
            }
        }
        message.addFlag(FieldDefs.FORCE_LOGIN, forceLogin);
        message.addField(FieldDefs.DATA_OPTIONS.create(dataOptions));
        message.addFlag(FieldDefs.SWITCH_TO_RW, switchToRw);
        message.addField(FieldDefs.UI_LEVEL.create(uiLevel));
        message.addFlag(FieldDefs.RESET, reset);
        if (extras != null) {
            for (Map.Entry<Integer, String> entry : extras.entrySet()) {
                message.addField(FieldDefs.keyForTag(entry.getKey()).create(entry.getValue()));
            }
        }
        return message;
    }

    /** The answer to the challenge of the login requestId. */
    public static LoginMessage authResponse(long requestId, String challenge, byte[] response, String deviceId,
            Integer responseType) {
        LoginMessage message = subType(AUTH_RESPONSE, String.valueOf(requestId));
        message.addField(FieldDefs.CHALLENGE.create(challenge));
        message.addField(FieldDefs.AUTH_RESPONSE.create(AuthMessage.toHex(response)));
        message.addField(FieldDefs.DEVICE_ID.create(deviceId));
        message.addField(FieldDefs.RESPONSE_TYPE.create(responseType));
        return message;
    }

    public static LoginMessage plainAuth(byte[] bytes) {
        LoginMessage message = subType(PLAIN_AUTH, nextId());
        message.addField(FieldDefs.AUTH_RESPONSE.create(AuthMessage.toHex(bytes)));
        return message;
    }

    public static LoginMessage auth(long requestId, MobileAuthParams params) {
        LoginMessage message = subType(AUTH_PARAMS, String.valueOf(requestId));
        message.addAuthParams(params);
        return message;
    }

    public static LoginMessage secureConnect() {
        return subType(SECURE_CONNECT, nextId());
    }

    public static LoginMessage logout() {
        LoginMessage message = new LoginMessage(LOGOUT_TYPE);
        message.addNewId();
        return message;
    }

    public static LoginMessage subType(String subType, String id) {
        LoginMessage message = new LoginMessage(TYPE);
        message.addField(FieldDefs.ID.create(id));
        message.addField(FieldDefs.SUB_TYPE.create(subType));
        return message;
    }

    public final void addFlag(FieldDefs.ColumnKey key, boolean flag) {
        if (flag) {
            addField(key.create(Boolean.TRUE));
        }
    }

    public final void addAuthParams(MobileAuthParams params) {
        if (params != null) {
            addField(FieldDefs.AUTH_MASK.create(params.mask()));
            addField(FieldDefs.TOKEN_MASK.create(params.tokenMask()));
            addField(FieldDefs.SECONDARY_MASK.create(params.secondaryMask()));
            addField(FieldDefs.AUTH_VERSION.create(params.version()));
            addField(FieldDefs.DEVICE_ID.create(params.deviceId()));
        }
    }

    @Override
    public boolean isAdminMessage() {
        return LOGOUT_TYPE.equals(getType());
    }
}

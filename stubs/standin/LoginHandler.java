/*
 * Stand-in for the broker's server (not the real one): the login handshake. A login ("A" with a
 * user name) gets a challenge (sub type C, a random nonce); the answer (sub type R) must be
 * digest(nonce XOR digest(password)) for the user's password in the data file, or for the shared
 * key (hex) of the user's OAuth/DH session (RestApi), a Zenith token. A user with a second-factor
 * PIN then gets a second challenge (RESPONSE_TYPE second factor, a new nonce) that must be answered
 * with the same digest of the PIN (the app's authenticator computes it); a login flagged READ_ONLY (the
 * user chose read-only access in place of the second factor) skips it for a user allowed "readOnlyLogin". A login that
 * offers a token (TOKEN) it issued before is accepted without a challenge. Success (S) carries
 * the session id, server build, server time, heartbeat interval, accounts, allowed features and
 * the tokens the secondary mask asks for (ISSUED_TOKEN, derived from the user's password, so a new
 * password revokes them); failure (F) carries error code 1 (invalid user, password or token) or
 * 15 (no paper account).
 */
package standin;

import com.connection.auth2.AuthMessage;
import com.connection.auth2.XYZSessionTokenType;
import com.connection.fix.FixUtils;

import fields.FieldDefs;

import fix.message.ServerMessage;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import login.LoginMessage;

public final class LoginHandler implements MessageHandler {
    public static final int INVALID_CREDENTIALS = 1;
    public static final int NO_PAPER_MAPPING = 15;
    public static final int HEARTBEAT_SECONDS = 30;
    /** The type of an advisor's allocation group in the account list (account.Account.TYPE_GROUP). */
    public static final int GROUP_TYPE = 64;

    /** A challenge waiting for its answer. */
    public static final class Pending {
        final String userName;
        final String nonce;
        final boolean paper;
        final long secondaryMask;
        final boolean secondFactor;
        boolean readOnly;

        Pending(String userName, String nonce, boolean paper, long secondaryMask, boolean secondFactor) {
            this.userName = userName;
            this.nonce = nonce;
            this.paper = paper;
            this.secondaryMask = secondaryMask;
            this.secondFactor = secondFactor;
        }
    }

    public final SecureRandom random = new SecureRandom();

    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        String id = FieldDefs.ID.get(message);
        String subType = FieldDefs.SUB_TYPE.get(message);
        if (subType == null) {
            Long secondaryMask = FieldDefs.SECONDARY_MASK.get(message);
            Pending pending = new Pending(FieldDefs.USERNAME.get(message), nonce(),
                    FieldDefs.PAPER.readFlag(message), secondaryMask != null ? secondaryMask : 0L, false);
            pending.readOnly = FieldDefs.READ_ONLY.readFlag(message);
            List offered = message.getList(FieldDefs.TOKEN.tag());
            if (!offered.isEmpty()) {
                UserData.User user = session.server.users.user(pending.userName);
                if (user != null && offered.contains(token(user, XYZSessionTokenType.PERM_TOKEN))) {
                    accept(session, id, pending, user);
                } else {
                    session.send(failure(id, INVALID_CREDENTIALS, "invalid or expired token"));
                }
                return;
            }
            session.pending.put(id, pending);
            session.send(reply(id, LoginMessage.CHALLENGE).put(FieldDefs.CHALLENGE, pending.nonce)
                    .put(FieldDefs.RESPONSE_TYPE, AuthMessage.RESPONSE_DIGEST));
        } else if (LoginMessage.AUTH_RESPONSE.equals(subType)) {
            Pending pending = session.pending.remove(id);
            if (pending == null || !pending.nonce.equals(FieldDefs.CHALLENGE.get(message))) {
                session.reject(message, "no such challenge");
                return;
            }
            verify(session, id, pending, FieldDefs.AUTH_RESPONSE.get(message));
        } else {
            session.reject(message, "login sub type " + subType + " is not supported");
        }
    }

    public String nonce() {
        byte[] nonce = new byte[16];
        random.nextBytes(nonce);
        return AuthMessage.toHex(nonce);
    }

    public void verify(ClientSession session, String id, Pending pending, String answerHex) throws IOException {
        UserData.User user = session.server.users.user(pending.userName);
        byte[] answer;
        try {
            answer = AuthMessage.fromHex(answerHex);
        } catch (IllegalArgumentException e) {
            answer = new byte[0];
        }
        if (pending.secondFactor) {
            if (MessageDigest.isEqual(AuthMessage.answer(pending.nonce, user.secondFactorPin), answer)) {
                accept(session, id, pending, user);
            } else {
                session.server.log("second factor refused for " + pending.userName);
                session.send(failure(id, INVALID_CREDENTIALS, "invalid second factor response"));
            }
            return;
        }
        // An unknown user is checked against a throwaway secret, so the reply does not tell
        // unknown users from wrong passwords.
        byte[] expected = AuthMessage.answer(pending.nonce, user != null ? user.password : pending.nonce);
        BigInteger sessionKey = user != null ? session.server.rest.sessionKeys.get(user.name) : null;
        boolean keyHeld = sessionKey != null && MessageDigest.isEqual(answer,
                AuthMessage.answer(pending.nonce, AuthMessage.toHex(RestApi.strip(sessionKey.toByteArray()))));
        if (user == null || !(MessageDigest.isEqual(expected, answer) || keyHeld)) {
            session.server.log("login refused for " + pending.userName);
            session.send(failure(id, INVALID_CREDENTIALS, "invalid username or password"));
            return;
        }
        if (!user.secondFactorPin.isEmpty() && !(pending.readOnly && Arrays.asList(user.features.split(",")).contains("readOnlyLogin"))) {
            Pending second = new Pending(pending.userName, nonce(), pending.paper, pending.secondaryMask, true);
            session.pending.put(id, second);
            session.send(reply(id, LoginMessage.CHALLENGE).put(FieldDefs.CHALLENGE, second.nonce)
                    .put(FieldDefs.RESPONSE_TYPE, AuthMessage.RESPONSE_SECOND_FACTOR));
            return;
        }
        accept(session, id, pending, user);
    }

    public void accept(ClientSession session, String id, Pending pending, UserData.User user) throws IOException {
        List<UserData.Account> accounts = user.accounts(pending.paper);
        if (accounts.isEmpty()) {
            session.send(failure(id, NO_PAPER_MAPPING, "no paper trading account for " + user.name));
            return;
        }
        session.user = user;
        session.paper = pending.paper;
        session.sessionId = AuthMessage.toHex(AuthMessage.sha256((id + user.name + System.nanoTime()).getBytes()));
        session.account = accounts.get(0).code;
        session.server.log("logged in " + user.name + (pending.paper ? " (paper)" : ""));
        Reply reply = reply(id, LoginMessage.SUCCESS).put(FieldDefs.RESULT_OK, true)
                .put(FieldDefs.USERNAME, user.name)
                .put(FieldDefs.SESSION_ID, session.sessionId)
                .put(FieldDefs.SERVER_BUILD, StandInServer.BUILD)
                .put(FieldDefs.SERVER_TIME, System.currentTimeMillis())
                .put(FieldDefs.HEARTBEAT_INTERVAL, HEARTBEAT_SECONDS)
                .put(FieldDefs.PAPER, pending.paper)
                .put(FieldDefs.ACCOUNTS, encodeAccounts(accounts))
                .put(FieldDefs.ALLOWED_FEATURES, user.features);
        for (XYZSessionTokenType type : XYZSessionTokenType.values()) {
            if (type.xyzMaskId() != 0L && (pending.secondaryMask & type.xyzMaskId()) != 0L) {
                reply.put(FieldDefs.ISSUED_TOKEN, token(user, type));
            }
        }
        session.send(reply);
    }

    /** The token of a type for a user, "type id:hex"; derived from the password, so a new password revokes it. */
    public static String token(UserData.User user, XYZSessionTokenType type) {
        String secret = user.name + ":" + type.id() + ":" + user.password;
        return type.id() + ":" + AuthMessage.toHex(AuthMessage.sha256(secret.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * "code,alias;code,alias" (FixUtils.LIST_SEPARATOR inside an account, SEPARATOR between); an account
     * with flags or a type is "code,alias,type,flags" (no type: a plain account); a member of an allocation
     * group is "code,alias,type,flags,group", after the group's own entry "group,group,64".
     */
    public static String encodeAccounts(List<UserData.Account> accounts) {
        StringBuilder sb = new StringBuilder();
        Set<String> groups = new HashSet<>();
        for (UserData.Account account : accounts) {
            if (!account.group.isEmpty() && groups.add(account.group)) {
                sb.append(sb.length() > 0 ? FixUtils.SEPARATOR : "").append(account.group).append(FixUtils.LIST_SEPARATOR)
                        .append(account.group).append(FixUtils.LIST_SEPARATOR).append(GROUP_TYPE);
            }
            if (sb.length() > 0) {
                sb.append(FixUtils.SEPARATOR);
            }
            sb.append(account.code).append(FixUtils.LIST_SEPARATOR).append(account.alias);
            if (!account.flags.isEmpty() || !account.type.isEmpty() || !account.group.isEmpty()) {
                sb.append(FixUtils.LIST_SEPARATOR).append(account.type).append(FixUtils.LIST_SEPARATOR).append(account.flags);
            }
            if (!account.group.isEmpty()) {
                sb.append(FixUtils.LIST_SEPARATOR).append(account.group);
            }
        }
        return sb.toString();
    }

    public static Reply reply(String id, String subType) {
        return new Reply(LoginMessage.TYPE).put(FieldDefs.ID, id).put(FieldDefs.SUB_TYPE, subType);
    }

    public static Reply failure(String id, int code, String text) {
        return reply(id, LoginMessage.FAILURE).put(FieldDefs.RESULT_OK, false).put(FieldDefs.ERROR_CODE, code)
                .put(FieldDefs.ERROR_TEXT, text);
    }
}

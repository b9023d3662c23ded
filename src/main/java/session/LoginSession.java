package session;

import com.connection.auth2.LoadedTokenDataList;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One login of a user: name, password (empty when tokens are used), the tokens, and live or paper.
 * FAILED and CANCELLED stand for a login that failed or that the user gave up.
 */
public class LoginSession {
    public static final LoginSession FAILED = new LoginSession(null, null, null, false);
    public static final LoginSession CANCELLED = new LoginSession(null, null, null, false);
    /** The last session logged in, kept to restore it (SessionRestorer). */
    public static volatile LoginSession template = FAILED;
    public static volatile LoginSession current;

    public final String userName;
    public final String password;
    public final LoadedTokenDataList tokenList;
    public final boolean paperTrading;
    public final Map<String, Object> dataCache = new ConcurrentHashMap<>();
    public String userAlias;
    public long loggedInAt;

    public LoginSession(String userName, String password, LoadedTokenDataList tokenList, boolean paperTrading) {
        this.userName = userName;
        this.password = password;
        this.tokenList = tokenList;
        this.paperTrading = paperTrading;
    }

    /** A session known only by its user name (a login by OAuth/DH). */
    public static LoginSession of(String userName) {
        return new LoginSession(userName, "", null, false);
    }

    public static boolean isFailed(LoginSession session) {
        return session == null || session == FAILED || session == CANCELLED;
    }

    public static boolean shouldIgnore(LoginSession session) {
        return session == CANCELLED;
    }

    public static void setCurrent(LoginSession session) {
        current = session;
        if (!isFailed(session)) {
            template = session;
        }
    }

    /** A character allowed in a user name: letters, digits and . _ - @ */
    public static boolean isValidChar(char c) {
        return c < 128 && (Character.isLetterOrDigit(c) || c == '.' || c == '_' || c == '-' || c == '@');
    }

    /** Text made of printable ASCII without spaces. */
    public static boolean isValidText(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c <= ' ' || c >= 127) {
                return false;
            }
        }
        return true;
    }

    public String getUserName() {
        return userName;
    }

    public String getUsername() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public LoadedTokenDataList tokenList() {
        return tokenList;
    }

    public LoadedTokenDataList getTokenList() {
        return tokenList;
    }

    public boolean isPaperTrading() {
        return paperTrading;
    }

    public boolean isPaper() {
        return paperTrading;
    }

    public String getUserAlias() {
        return userAlias;
    }

    public void setUserAlias(String alias) {
        userAlias = alias;
    }

    /** A live (not paper) session. */
    public boolean isPaid() {
        return !paperTrading;
    }

    /** The session is logged in: its user is the last user, whom the login screen shows next time. */
    public void onLoggedIn() {
        loggedInAt = System.currentTimeMillis();
        setCurrent(this);
        atws.shared.persistent.PersistentSettings.instance.setUname(userName);
    }

    /** Data kept for this session only; cleared at logout. */
    public Map<String, Object> dataCache() {
        return dataCache;
    }

    @Override
    public String toString() {
        return "LoginSession[" + userName + (paperTrading ? ", paper" : "") + "]";
    }
}

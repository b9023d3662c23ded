package challengeparams;

/**
 * What an IB Key challenge screen is started with: the server's challenge (and its verifier), or a
 * seamless-authentication URL with the time its notification came, or the contact-us PIN mode, and
 * the flags of the login that asked (read-only, several second factors, pushless).
 */
public class ChallengeParams {
    private final String m_challenge;
    private String m_verifier;
    private String m_seamlessUrl;
    private long m_notificationTime;
    private boolean m_readOnly;
    private boolean m_multipleSecondFactor;
    private boolean m_pushless;
    private boolean m_contactUsPin;

    public ChallengeParams(String challenge) {
        m_challenge = challenge;
    }

    public ChallengeParams withVerifier(String verifier) {
        m_verifier = verifier;
        return this;
    }

    public ChallengeParams withSeamlessUrl(String seamlessUrl) {
        m_seamlessUrl = seamlessUrl;
        return this;
    }

    public ChallengeParams withNotificationTime(long notificationTime) {
        m_notificationTime = notificationTime;
        return this;
    }

    public ChallengeParams withReadOnly(boolean readOnly) {
        m_readOnly = readOnly;
        return this;
    }

    public ChallengeParams withMultipleSecondFactor(boolean multipleSecondFactor) {
        m_multipleSecondFactor = multipleSecondFactor;
        return this;
    }

    public ChallengeParams withPushless(boolean pushless) {
        m_pushless = pushless;
        return this;
    }

    public ChallengeParams withContactUsPin(boolean contactUsPin) {
        m_contactUsPin = contactUsPin;
        return this;
    }

    public String getChallenge() {
        return m_challenge;
    }

    public String getSeamlessUrl() {
        return m_seamlessUrl;
    }

    public boolean isReadOnly() {
        return m_readOnly;
    }

    public boolean isPushless() {
        return m_pushless;
    }

    public boolean isContactUsPin() {
        return m_contactUsPin;
    }
}

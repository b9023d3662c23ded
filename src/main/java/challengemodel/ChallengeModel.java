package challengemodel;

import challengeparams.ChallengeParams;

import ibkeymodel.AccountInfo;

/**
 * The model of the second-factor challenge screen (LorvaViaChallengeHostFragment): what the screen
 * was started with. Computing the response code from the challenge and the device's key is the
 * authenticator engine's work, which this program does not hold.
 */
public class ChallengeModel extends AccountInfo {

    public static final String TRANSACTION_PREFIX = makePrefix("CHALLENGE");

    private final ChallengeParams m_params;

    public ChallengeModel(ChallengeParams params) {
        super(TRANSACTION_PREFIX);
        m_params = params;
    }

    public ChallengeParams getParams() {
        return m_params;
    }
}

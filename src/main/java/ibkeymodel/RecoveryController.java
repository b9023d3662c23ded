package ibkeymodel;

/**
 * The model of the authenticator's recovery flow (LorvaViaRecoveryHostFragment): its requests'
 * transaction prefix. Moving a key over from an earlier installation is the authenticator
 * engine's work, which this program does not hold.
 */
public class RecoveryController extends AccountInfo {

    public static final String TRANSACTION_PREFIX = makePrefix("RECOVERY");

    public RecoveryController() {
        this(TRANSACTION_PREFIX);
    }

    protected RecoveryController(String transactionPrefix) {
        super(transactionPrefix);
    }
}

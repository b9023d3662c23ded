package ibkeymodel;

/**
 * The model of the recovery after the device id changed (LorvaViaUuidRecoveryHostFragment).
 */
public class UuidRecoveryController extends RecoveryController {

    public static final String TRANSACTION_PREFIX = makePrefix("UUID_RECOVERY");

    public UuidRecoveryController() {
        super(TRANSACTION_PREFIX);
    }
}

package state;

import ibkeymodel.AccountInfo;

/**
 * The model of the authenticator's customer verification flow: its requests' transaction prefix.
 * The verification itself is the authenticator engine's, which is not in this program.
 */
public class CustomerVerificationState extends AccountInfo {
    public static final String TRANSACTION_PREFIX = makePrefix("CUSTVERIFY");

    public CustomerVerificationState() {
        super(TRANSACTION_PREFIX);
    }
}

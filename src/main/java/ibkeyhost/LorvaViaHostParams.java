package ibkeyhost;

import ibkeymodel.AccountInfo;

/** The model of the welcome screen's IB Key host: its flow's transaction prefix. */
public class LorvaViaHostParams extends AccountInfo {
    public static final String TRANSACTION_PREFIX = makePrefix("WELCOME");

    public LorvaViaHostParams() {
        super(TRANSACTION_PREFIX);
    }
}

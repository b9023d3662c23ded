package atws.shared.transactionhistory;

import android.os.Bundle;

import atws.app.R;

/** What the transaction history screen is opened for: the orders and trades, or the money transfers. */
public enum TransactionHistoryMode {
    ORDER_MANAGEMENT(R.string.TRANSACTION_HISTORY),
    TRANSFER_HISTORY(R.string.TRANSFER_HISTORY);

    public static final String EXTRA = "atws.activity.transactionhistory.mode";

    private final int m_titleStringRes;

    TransactionHistoryMode(int titleStringRes) {
        m_titleStringRes = titleStringRes;
    }

    public int getTitleStringRes() {
        return m_titleStringRes;
    }

    public static TransactionHistoryMode getDefaultMode() {
        return ORDER_MANAGEMENT;
    }

    /** The mode of that name; the default one for null or an unknown name. */
    public static TransactionHistoryMode safeGetModeByName(String name) {
        if (name != null) {
            for (TransactionHistoryMode mode : values()) {
                if (mode.name().equals(name)) {
                    return mode;
                }
            }
        }
        return getDefaultMode();
    }

    public static TransactionHistoryMode getModeFromBundle(Bundle bundle) {
        return safeGetModeByName(bundle != null ? bundle.getString(EXTRA) : null);
    }
}

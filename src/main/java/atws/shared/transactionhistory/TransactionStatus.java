package atws.shared.transactionhistory;

import atws.app.R;

/**
 * The states of a transaction (a transfer, a payment): the server names them by a code (C, P, R,
 * N, X) or by their name; the screens show the name and colour it by its group.
 */
public enum TransactionStatus {
    CONFIRMED("C", "Confirmed", R.attr.colorTransactionStatusGreenText),
    PROCESSED("P", "Processed", R.attr.colorTransactionStatusGreenText),
    REJECTED("R", "Rejected", R.attr.colorTransactionStatusRedText),
    PENDING("N", "Pending", R.attr.colorTransactionStatusYellowText),
    CANCELLED("X", "Cancelled", R.attr.colorTransactionStatusYellowText);

    private final String m_code;
    private final String m_displayName;
    private final int m_iconColor;

    TransactionStatus(String code, String displayName, int iconColor) {
        m_code = code;
        m_displayName = displayName;
        m_iconColor = iconColor;
    }

    public String getDisplayName() { return m_displayName; }

    /** The status icon: done, refused, or waiting. */
    public int getIconResource() {
        switch (this) {
            case CONFIRMED:
            case PROCESSED:
                return R.drawable.transaction_status_icon_done;
            case REJECTED:
                return R.drawable.transaction_status_icon_rejected;
            default:
                return R.drawable.transaction_status_icon_pending;
        }
    }

    /** The theme attribute of the status colour. */
    public int getIconColor() { return m_iconColor; }

    /** By name or display name, ignoring case; null for an unknown status. */
    public static TransactionStatus fromString(String status) {
        for (TransactionStatus s : values()) {
            if (s.name().equalsIgnoreCase(status) || s.m_displayName.equalsIgnoreCase(status)) {
                return s;
            }
        }
        return null;
    }

    /** By the server's code; null for an unknown code. */
    public static TransactionStatus fromCode(String code) {
        for (TransactionStatus s : values()) {
            if (s.m_code.equals(code)) {
                return s;
            }
        }
        return null;
    }
}

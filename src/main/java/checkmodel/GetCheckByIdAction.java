package checkmodel;

import atws.lorvavia.LorvaViaError;

import ddmodel.LorvaViaDdModel;

/**
 * Fetches one deposited check by its id from the authenticator's service, with the images of its
 * front and back.
 */
public final class GetCheckByIdAction {

    private GetCheckByIdAction() {
    }

    /**
     * A deposited check as the service sends it.
     */
    public static class CheckData {
        public static final int STATE_PENDING = 0;
        public static final int STATE_ACCEPTED = 1;
        public static final int STATE_REJECTED = 2;

        public final long id;
        public final long number;
        public final double amount;
        public final String currency;
        /** The account's balance after the deposit. */
        public final double balance;
        public final int state;
        public final String status;
        public final String description;
        /** When it was deposited, as the service words it. */
        public final String subtitle;
        /** Why it was rejected or held, or null. */
        public final String note;

        public CheckData(long id, long number, double amount, String currency, double balance, int state, String status,
                         String description, String subtitle, String note) {
            this.id = id;
            this.number = number;
            this.amount = amount;
            this.currency = currency;
            this.balance = balance;
            this.state = state;
            this.status = status;
            this.description = description;
            this.subtitle = subtitle;
            this.note = note;
        }
    }

    public static class GetCheckByIdResult extends LorvaViaDdModel.DdResult {
        private final CheckData m_checkData;
        private final byte[] m_frontImage;
        private final byte[] m_backImage;

        public GetCheckByIdResult(LorvaViaError error, boolean sessionInvalid, CheckData checkData, byte[] frontImage, byte[] backImage) {
            super(error, sessionInvalid);
            m_checkData = checkData;
            m_frontImage = frontImage;
            m_backImage = backImage;
        }

        public CheckData getCheckData() {
            return m_checkData;
        }

        public byte[] getFrontImage() {
            return m_frontImage;
        }

        public byte[] getBackImage() {
            return m_backImage;
        }
    }
}

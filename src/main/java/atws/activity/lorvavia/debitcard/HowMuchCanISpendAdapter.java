package atws.activity.lorvavia.debitcard;

import android.view.View;

import atws.app.R;

import app.lorvavia.merchant.HowMuchCanISpendHost;

/**
 * The card page's "how much can I spend" widget: it keeps the amount that the card may spend as
 * the card service last told it (and when: 0 for never), hands it to its spend listener, and
 * passes a tap on the card to the page. The card service is the authenticator engine's, which is
 * not in this program, so no newer amount arrives here.
 */
public class HowMuchCanISpendAdapter {

    /** Hears a tap on the card. */
    public interface HowMuchCanISpendListener {
        void notifyCardTapped();
    }

    private final View m_cardView;
    private final String m_lastAmount;
    private final long m_lastTimestamp;

    public HowMuchCanISpendAdapter(View rootView, String lastAmount, long lastTimestamp, HowMuchCanISpendListener listener) {
        m_lastAmount = lastAmount;
        m_lastTimestamp = lastTimestamp;
        m_cardView = rootView.findViewById(R.id.debit_card_image);
        if (m_cardView != null) {
            m_cardView.setOnClickListener(v -> listener.notifyCardTapped());
        }
    }

    public String getLastAmount() {
        return m_lastAmount;
    }

    public long getLastTimestamp() {
        return m_lastTimestamp;
    }

    /** The listener hears the amount known now, if any. */
    public void setSpendChangeListener(HowMuchCanISpendHost.SpendChangeListener listener) {
        if (listener != null && m_lastAmount != null) {
            listener.onSpendChanged(m_lastAmount, m_lastTimestamp);
        }
    }

    public void destroy() {
        if (m_cardView != null) {
            m_cardView.setOnClickListener(null);
        }
    }
}

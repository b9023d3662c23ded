package atws.shared.ui;

import android.view.View;
import android.widget.TextView;

import atws.app.R;

import control.Record;

/**
 * A contract's summary line in a panel: its description, bid and ask, shown from its record and
 * refreshed on each update (the underlying tab of the contract details market data).
 */
public class ContractSummaryPanel {
    private final TextView m_description;
    private final TextView m_bid;
    private final TextView m_ask;

    public ContractSummaryPanel(View root, Record record) {
        m_description = root.findViewById(R.id.summary_description);
        m_bid = root.findViewById(R.id.summary_bid);
        m_ask = root.findViewById(R.id.summary_ask);
        update(record);
    }

    public void update(Record record) {
        if (record == null) {
            return;
        }
        setText(m_description, record.getDescription());
        setText(m_bid, record.getBidPrice());
        setText(m_ask, record.getAskPrice());
    }

    private static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text != null ? text : "");
        }
    }
}

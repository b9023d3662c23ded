package atws.shared.ui;

import android.view.View;
import android.widget.TextView;

import atws.app.R;

import control.Record;

/**
 * A price panel that shows a record's price fields in its views (last price, change, change
 * percent, bid, ask; a view the panel lacks is skipped); an order ticket's quote helper. Each
 * field's text goes through setFieldText, which a panel may shape (ellipsize ...).
 */
public class FieldHost implements RecordViewer {
    private final View m_panel;
    private final boolean m_live;

    public FieldHost(View panel, Record record, boolean live) {
        m_panel = panel;
        m_live = live;
        if (record != null) {
            bind(record);
        }
    }

    /** Whether the panel follows the record's updates (else it shows the record as it was bound). */
    public boolean isLive() {
        return m_live;
    }

    @Override
    public void bind(Record record) {
        setField(R.id.PRICE_S, record.getLastPrice());
        setField(R.id.CHANGE_S, record.getChange());
        setField(R.id.CHANGE_PERCENT_S, record.getChangePercent());
        setField(R.id.BID_PRICE_S, record.getBidPrice());
        setField(R.id.ASK_PRICE_S, record.getAskPrice());
    }

    private void setField(int viewId, String value) {
        View view = m_panel != null ? m_panel.findViewById(viewId) : null;
        if (view instanceof TextView) {
            setFieldText((TextView) view, value != null ? value : "");
        }
    }

    public void setFieldText(TextView textView, CharSequence text) {
        textView.setText(text);
    }
}

package atws.shared.activity.orders;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import atws.app.R;

import control.Record;

import resources.ResourceStrings;

/**
 * The price panel of the chart price selector (ChartPriceSelectFragment): shows the record's bid,
 * last and ask, and is the selector that a tap toggles (the fragment opens the price editor, or the
 * record's rules dialog where the order type can't be chosen). resetSelector turns it off again.
 */
public class PriceSelectPanel {
    private final View m_panel;
    private Record m_record;

    public PriceSelectPanel(Activity activity, View panel, final View.OnClickListener selectorListener, boolean orderTypeSelectable, Record record) {
        m_panel = panel;
        m_record = record;
        panel.setOnClickListener(v -> {
            v.setSelected(!v.isSelected());
            selectorListener.onClick(v);
        });
        refresh();
    }

    public void updateRecord(Record record) {
        m_record = record;
        refresh();
    }

    /** Shows the record's prices again. */
    public void refresh() {
        Record record = m_record;
        if (m_panel instanceof TextView && record != null) {
            ((TextView) m_panel).setText(ResourceStrings.getString(R.string.price_select_prices,
                    text(record.bidPrice()), text(record.lastPrice()), text(record.askPrice())));
        }
    }

    private static String text(String price) {
        return price != null ? price : "\u2014";
    }

    public void resetSelector() {
        m_panel.setSelected(false);
    }

    public void setAlpha(float alpha) {
        m_panel.setAlpha(alpha);
    }
}

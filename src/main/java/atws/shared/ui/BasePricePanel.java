package atws.shared.ui;

import android.view.View;
import android.widget.TextView;

import atws.app.R;

import control.Record;

import java.util.ArrayList;
import java.util.List;

/**
 * A ticket's price bar: the quote helper (a FieldHost) whose every price goes through
 * formatPrice with its view's id. It binds when the ticket binds it (BaseOrderEditFragment's
 * quote helper), not while it is made: a subclass' formatting is ready only after its constructor.
 */
public class BasePricePanel extends FieldHost {
    private final View m_panel;
    private Record m_record;

    public BasePricePanel(View panel, Record record) {
        super(panel, null, true);
        m_panel = panel;
        m_record = record;
    }

    public Record getRecord() {
        return m_record;
    }

    @Override
    public void bind(Record record) {
        m_record = record;
        super.bind(record);
    }

    /** The price as shown; the id is the price's view. */
    public CharSequence formatPrice(int id, String priceText) {
        return priceText;
    }

    @Override
    public void setFieldText(TextView textView, CharSequence text) {
        super.setFieldText(textView, formatPrice(textView.getId(), text.toString()));
    }

    public List<View> lastPriceViews() {
        return views(R.id.PRICE_S);
    }

    public List<View> bidPriceViews() {
        return views(R.id.BID_PRICE_S);
    }

    private List<View> views(int id) {
        List<View> result = new ArrayList<>();
        View view = m_panel != null ? m_panel.findViewById(id) : null;
        if (view != null) {
            result.add(view);
        }
        return result;
    }
}

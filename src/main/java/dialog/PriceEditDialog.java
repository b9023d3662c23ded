package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import atws.shared.activity.orders.OrderEntryDataHolder;
import atws.shared.activity.orders.OrderEntryFieldBase;

import control.LastPriceInfo;
import control.PriceRule;
import control.Record;

/**
 * The editor of an order field's price: the price as text, a minus and a plus button that move it
 * by the step (the editor hint) within the bounds, and OK, which hands the price (or, where the
 * field allows it, no price) to the field as if the user had chosen it. Prices are parsed and
 * formatted by the field's price rule.
 */
public class PriceEditDialog extends AlertDialog {
    private final PriceRule m_rules;
    private final LastPriceInfo m_step;
    private final LastPriceInfo m_upperBound;
    private final LastPriceInfo m_lowerBound;
    private final OrderEntryFieldBase m_field;
    private final boolean m_allowsEmpty;
    private final EditText m_editor;

    public PriceEditDialog(Activity activity, PriceRule rules, LastPriceInfo value, LastPriceInfo step, LastPriceInfo upperBound,
                           LastPriceInfo lowerBound, OrderEntryFieldBase field, Record record, View parentView, View viewArea,
                           boolean allowsEmpty, OrderEntryDataHolder dataHolder, boolean previousValuePresent) {
        super(activity);
        m_rules = rules;
        m_step = step;
        m_upperBound = upperBound;
        m_lowerBound = lowerBound;
        m_field = field;
        m_allowsEmpty = allowsEmpty;

        m_editor = new EditText(activity);
        m_editor.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        m_editor.setGravity(Gravity.CENTER);
        // Without a previous value the editor starts empty, the given value only as a hint.
        if (value != null) {
            if (previousValuePresent) {
                m_editor.setText(value.getFormatted());
            } else {
                m_editor.setHint(value.getFormatted());
            }
        }
        Button minus = new Button(activity);
        minus.setText("-");
        minus.setOnClickListener(v -> stepBy(-1));
        Button plus = new Button(activity);
        plus.setText("+");
        plus.setOnClickListener(v -> stepBy(1));
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(minus);
        row.addView(m_editor, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        row.addView(plus);
        setView(row);
        if (record != null && record.getSymbol() != null) {
            setTitle(record.getSymbol());
        }
        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok), (d, which) -> apply());
        setButton(BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), (d, which) -> cancel());
    }

    /** The price in the editor; null when it is empty or isn't a price. */
    public Double getPrice() {
        String text = m_editor.getText().toString().trim();
        if (text.isEmpty()) {
            text = m_editor.getHint() != null ? m_editor.getHint().toString().trim() : "";
        }
        if (text.isEmpty()) {
            return null;
        }
        LastPriceInfo price = m_rules.parsePriceChecked(text, true);
        return price != null ? price.getValue() : null;
    }

    /** Moves the price by one step up (+1) or down (-1), kept within the bounds. */
    public void stepBy(int direction) {
        Double price = getPrice();
        double step = m_step != null ? m_step.getValue() : 0;
        double next = (price != null ? price : 0) + direction * step;
        if (m_upperBound != null && next > m_upperBound.getValue()) {
            next = m_upperBound.getValue();
        }
        if (m_lowerBound != null && next < m_lowerBound.getValue()) {
            next = m_lowerBound.getValue();
        }
        m_editor.setText(m_rules.createPrice(next).getFormatted());
    }

    private void apply() {
        String text = m_editor.getText().toString().trim();
        if (text.isEmpty()) {
            if (m_allowsEmpty) {
                m_field.onValueSelected(null);
            }
            return;
        }
        Double price = getPrice();
        if (price != null) {
            m_field.onValueSelected(price);
        }
    }
}

package atws.shared.activity.wheeleditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ids.StringIds2;

import common.StringUtils;

import resources.ResourceStrings;

/**
 * One price of the price wheel (layout price_wheel_item): its price, and beside it which of the
 * market's prices it is (bid, ask, last); the price the wheel opened on shows selected.
 */
public class PriceWheelTextViewContainer extends LinearLayout {
    private final TextView m_content;
    private final TextView m_hint;

    public PriceWheelTextViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        m_content = new TextView(context);
        m_hint = new TextView(context);
        addView(m_content);
        addView(m_hint);
        m_hint.setVisibility(View.GONE);
    }

    public TextView getContentView() {
        return m_content;
    }

    /** Marks the price when it is the bid, ask or last; the drop-down's text goes with the mark. */
    public void setTexts(String bid, String ask, String last, String initialValue, String dropDownText) {
        String price = m_content.getText().toString();
        int label = StringUtils.equals(price, bid) ? StringIds2.bidLabel : StringUtils.equals(price, ask) ? StringIds2.askLabel
                : StringUtils.equals(price, last) ? StringIds2.lastLabel : 0;
        setSelected(StringUtils.equals(price, initialValue));
        if (label != 0) {
            String mark = ResourceStrings.getString(label).toUpperCase();
            updateHint(StringUtils.isNotEmpty(dropDownText) ? mark + " " + dropDownText : mark, m_hint);
        } else {
            m_hint.setVisibility(View.GONE);
        }
    }

    /** Shows the title in the hint view; an empty title hides it. */
    public static void updateHint(String title, TextView hint) {
        hint.setText(title);
        hint.setVisibility(StringUtils.isNotEmpty(title) ? View.VISIBLE : View.GONE);
    }
}

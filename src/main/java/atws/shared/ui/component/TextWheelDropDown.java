package atws.shared.ui.component;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/** A wheel of texts: the item equal to the given value shows selected; the texts take one size. */
public abstract class TextWheelDropDown extends WheelDropDown {
    private final String m_value;
    private float m_textSize;

    public TextWheelDropDown(ViewGroup root, View.OnClickListener listener, String value) {
        super(root, listener);
        m_value = value;
    }

    public void setTextSize(float textSize) {
        m_textSize = textSize;
    }

    @Override
    public void bind(ViewHolder holder, WheelItem item) {
        super.bind(holder, item);
        if (m_textSize > 0) {
            holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_textSize);
        }
        holder.itemView.setSelected(item.text != null && item.text.equals(m_value));
    }
}

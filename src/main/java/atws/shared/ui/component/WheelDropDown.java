package atws.shared.ui.component;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A wheel's drop-down: a column of items, one view a price, in the given root. A tap on an item
 * goes to the listener with the item's text as the view's tag.
 */
public abstract class WheelDropDown {
    private final View.OnClickListener m_listener;
    private final LinearLayout m_wheelLayout;

    public WheelDropDown(ViewGroup root, View.OnClickListener listener) {
        m_listener = listener;
        m_wheelLayout = new LinearLayout(root.getContext());
        m_wheelLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(m_wheelLayout);
    }

    /** Makes the views of one item. */
    public abstract ViewHolder createViewHolder(LayoutInflater inflater);

    /** Styles the items before they are made. */
    public void setTitle(Resources res) {
    }

    public LinearLayout getWheelLayout() {
        return m_wheelLayout;
    }

    /** Shows the items, the first on top. */
    public void setItems(WheelItem[] items) {
        Context context = m_wheelLayout.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        setTitle(context.getResources());
        m_wheelLayout.removeAllViews();
        for (WheelItem item : items) {
            ViewHolder holder = createViewHolder(inflater);
            bind(holder, item);
            holder.itemView.setTag(item.text);
            holder.itemView.setOnClickListener(m_listener);
            m_wheelLayout.addView(holder.itemView);
        }
    }

    public void bind(ViewHolder holder, WheelItem item) {
        holder.textView.setText(item.text);
    }

    public void dismiss() {
        ViewGroup parent = (ViewGroup) m_wheelLayout.getParent();
        if (parent != null) {
            parent.removeView(m_wheelLayout);
        }
    }

    /** An item's text view and the view that stands in the column. */
    public static class ViewHolder {
        public final TextView textView;
        public final View itemView;

        public ViewHolder(TextView textView, View itemView) {
            this.textView = textView;
            this.itemView = itemView;
        }
    }
}

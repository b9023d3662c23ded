package atws.shared.ui.editor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of a spinner editor: values near the entered one, each shown as its text. parse turns
 * what the user typed into a value (null when it is none); the editor asks for the values around
 * the selection whenever it changes.
 */
public abstract class SpinnerValueAdapter extends BaseAdapter {
    private final Context m_context;
    private final List<SpinnerItem> m_items = new ArrayList<>();

    protected SpinnerValueAdapter(Context context) {
        m_context = context;
    }

    /** The value of the typed text, or null when the text is none. */
    public abstract Object parse(String text);

    /** The text value shows as when it is set on the editor; null: the text set stays. */
    public String format(Object value) {
        return null;
    }

    /** The items to offer around value (value null: no selection yet). */
    protected abstract List<SpinnerItem> itemsAround(Object value);

    public void updateAround(Object value) {
        m_items.clear();
        m_items.addAll(itemsAround(value));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return m_items.size();
    }

    @Override
    public SpinnerItem getItem(int position) {
        return m_items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(m_context);
        int padding = Math.round(12 * m_context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(getItem(position).text());
        return view;
    }
}

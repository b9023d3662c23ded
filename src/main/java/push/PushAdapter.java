package push;

import android.app.Activity;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import atws.shared.ui.table.RowFilter;
import atws.shared.ui.table.TableModel;
import rows.TableRow;

/**
 * The push list: one row a message (its title, and its text while the row is open); one row is
 * open at a time.
 */
public class PushAdapter extends TableModel implements ListAdapter {
    private final DataSetObservable m_observable = new DataSetObservable();
    private final Activity m_activity;
    private final PushSource m_source;

    public PushAdapter(Activity activity, PushSource source) {
        super(null);
        m_activity = activity;
        m_source = source;
    }

    @Override
    public void requestData() {
        rows.clear();
        rows.addAll(m_source.getRows());
        if (m_source.isExpandLatestUnread()) {
            m_source.setExpandLatestUnread(false);
            for (int i = 0; i < rows.size(); i++) {
                if (((PushRow) rows.get(i)).isUnread()) {
                    toggleRow(i);
                    break;
                }
            }
        }
        m_observable.notifyChanged();
    }

    /** Opens the row (closing the one open before), or closes it when it is open; an opened message is read. */
    public void toggleRow(int position) {
        PushRow row = (PushRow) rows.get(position);
        boolean expand = !row.isExpanded();
        for (TableRow each : rows) {
            each.setExpanded(false);
        }
        row.setExpanded(expand);
        if (expand) {
            row.setUnread(false);
        }
        m_observable.notifyChanged();
    }

    /** The open row; null when none is. */
    public TableRow getExpandedRow() {
        for (TableRow row : rows) {
            if (row.isExpanded()) {
                return row;
            }
        }
        return null;
    }

    /** The position of the first row the filter accepts; -1 when none. */
    public int findRowIndex(RowFilter filter) {
        for (int i = 0; i < rows.size(); i++) {
            if (filter.accept(rows.get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(m_activity).inflate(android.R.layout.simple_list_item_2, parent, false);
        PushRow row = (PushRow) rows.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(row.getTitle());
        TextView text = view.findViewById(android.R.id.text2);
        text.setText(row.getText());
        text.setVisibility(row.isExpanded() ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        m_observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        m_observable.unregisterObserver(observer);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return rows.isEmpty();
    }
}

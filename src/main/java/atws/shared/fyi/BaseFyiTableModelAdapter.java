package atws.shared.fyi;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import atws.shared.ui.table.RecordRow;
import atws.shared.ui.table.RequestBundles;
import atws.shared.ui.table.TableModel;
import feature.fyi.lib.model.FYINotification;
import rows.TableRow;

/**
 * The notifications list: one row a notification (its title, bold while unread, and its text, in
 * full while the row is open). A row click, or a long click, goes to the model.
 */
public class BaseFyiTableModelAdapter extends BaseAdapter implements RequestBundles {

    /** Where a click on a notification came from. */
    public enum Origin { ROW_CLICK, DISCLAIMER_CLICK }

    private final FyiScreen m_screen;
    private final FyiModel m_model;
    private final Set<String> m_expanded = new HashSet<>();
    private List<FYINotification> m_rows;
    private boolean m_expandLatestUnread;

    public BaseFyiTableModelAdapter(FyiScreen screen, FyiModel model) {
        m_screen = screen;
        m_model = model;
        m_rows = model.getNotifications();
        ListView list = screen.getListView();
        if (list != null) {
            list.setAdapter(this);
        }
        bindModel();
    }

    /** A row click opens the notification of this id (it is read then), or closes it when open. */
    public void handleItemClick(Origin origin, String id) {
        if (!m_expanded.remove(id)) {
            m_expanded.add(id);
            m_rows.stream().filter(row -> row.getId().equals(id) && !row.isRead()).findFirst().ifPresent(m_model::markRead);
        }
        super.notifyDataSetChanged();
    }

    /** The next resume opens the latest notification. */
    public void setExpandLatestUnread(boolean expand) {
        m_expandLatestUnread = expand;
    }

    public void notifyResumed() {
        notifyDataSetChanged();
        if (m_expandLatestUnread && !m_rows.isEmpty()) {
            m_expandLatestUnread = false;
            expandRow(0);
        }
    }

    @Override
    public int getCount() {
        return m_rows.size();
    }

    @Override
    public FYINotification getItem(int position) {
        return m_rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        FYINotification item = getItem(position);
        TextView title = view.findViewById(android.R.id.text1);
        TextView text = view.findViewById(android.R.id.text2);
        title.setText(item.getTitle());
        title.setTypeface(null, item.isRead() ? Typeface.NORMAL : Typeface.BOLD);
        text.setText(Html.fromHtml(item.getText(), Html.FROM_HTML_MODE_LEGACY));
        view.setOnClickListener(v -> m_model.onItemClicked(this, item.getText(), Origin.ROW_CLICK, item.getId()));
        view.setOnLongClickListener(v -> {
            m_model.onItemClicked(this, item.getText(), Origin.DISCLAIMER_CLICK, item.getId());
            return true;
        });
        text.setMaxLines(isExpanded(position) ? Integer.MAX_VALUE : 1);
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        m_rows = m_model.getNotifications();
        super.notifyDataSetChanged();
    }

    @Override
    public Activity getActivity() {
        return m_screen.getScreenActivity();
    }

    @Override
    public void setColumnLabel(String label, int index) {
    }

    @Override
    public void bindRow(RecordRow row) {
    }

    @Override
    public void showRow(TableRow row) {
    }

    @Override
    public void runExpandActionAsync(boolean expand, int index, Runnable callback) {
        ListView list = m_screen.getListView();
        Runnable action = () -> {
            if (expand) {
                expandRow(index);
            } else if (index < m_rows.size()) {
                m_expanded.remove(m_rows.get(index).getId());
                super.notifyDataSetChanged();
            }
            callback.run();
        };
        if (list != null) {
            list.post(action);
        } else {
            action.run();
        }
    }

    @Override
    public boolean isExpanded(int index) {
        return index >= 0 && index < m_rows.size() && m_expanded.contains(m_rows.get(index).getId());
    }

    @Override
    public void expandRow(int index) {
        if (index >= 0 && index < m_rows.size()) {
            m_expanded.add(m_rows.get(index).getId());
            super.notifyDataSetChanged();
        }
    }

    @Override
    public void showRows(int[] indices) {
        if (indices.length > 0) {
            showRowAt(indices[0]);
        }
    }

    @Override
    public boolean isRowVisible(int index) {
        ListView list = m_screen.getListView();
        return list != null && index >= list.getFirstVisiblePosition() && index <= list.getLastVisiblePosition();
    }

    @Override
    public TableModel getModel() {
        return null;
    }

    @Override
    public void refreshExpanded() {
        super.notifyDataSetChanged();
    }

    @Override
    public void refreshRows() {
        notifyDataSetChanged();
    }

    @Override
    public void showRowAt(int index) {
        ListView list = m_screen.getListView();
        if (list != null) {
            list.setSelection(index);
        }
    }

    @Override
    public void onExpandedKeyDeleted() {
        m_expanded.removeIf(code -> m_rows.stream().noneMatch(row -> Objects.equals(row.getId(), code)));
    }

    @Override
    public void onBindDone() {
    }

    @Override
    public void bindModel() {
        m_model.setTable(this);
    }

    @Override
    public void onUnbind() {
        m_model.setTable(null);
    }
}

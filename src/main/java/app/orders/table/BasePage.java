package app.orders.table;

import android.os.Handler;
import android.os.Looper;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import rows.RowSet;
import rows.TableRow;

import utils.BaseEntity;

/**
 * A page of a table: the rows built from its entities (createModel makes the row of an entity,
 * given the row that showed it before, with the same key), whether it is shown, the list adapter that shows it and
 * the listeners told of each change. Changes reach the adapter and the listeners on the main
 * thread.
 */
public abstract class BasePage {
    private final RowSet m_rows = new RowSet();
    private final List<Runnable> m_listeners = new CopyOnWriteArrayList<>();
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private BaseAdapter m_adapter;
    private boolean m_shown;

    public abstract String getTitle();

    /** What keeps the page's data (subscriptions, filters). */
    public abstract Object getManager();

    public abstract TableRow createModel(BaseEntity entity, TableRow previous);

    public String getModelName() {
        return getClass().getSimpleName();
    }

    public void onShown() {
        m_shown = true;
        refresh();
    }

    public void onHidden() {
        m_shown = false;
    }

    public boolean isShown() {
        return m_shown;
    }

    public RowSet getRows() {
        return m_rows;
    }

    public int getRowCount() {
        return m_rows.size();
    }

    /** Replaces the rows by those of the entities, each row built with the row it replaces. */
    public void setEntities(Collection<? extends BaseEntity> entities) {
        m_handler.post(() -> {
            // A row's key is its entity's id.
            Map<String, TableRow> previous = new HashMap<>();
            for (TableRow row : m_rows) {
                previous.put(row.getKey(), row);
            }
            removeExtraRows(m_rows);
            List<TableRow> rows = new ArrayList<>();
            for (BaseEntity entity : entities) {
                rows.add(createModel(entity, previous.get(String.valueOf(entity.getId()))));
            }
            addExtraRows(rows);
            m_rows.clear();
            m_rows.addAll(rows);
            notifyChanged();
        });
    }

    /** Rows that stand for no entity (a summary, a notice) are added here to the rows just built. */
    protected void addExtraRows(List<TableRow> rows) {
    }

    /** Takes out of the shown rows those that addExtraRows put there, before the rows are built again. */
    protected void removeExtraRows(List<TableRow> rows) {
    }

    public void clearRows() {
        removeExtraRows(m_rows);
        m_rows.clear();
        notifyChanged();
    }

    public void attachAdapter(BaseAdapter adapter) {
        m_adapter = adapter;
        notifyChanged();
    }

    public void setAdapter(BaseAdapter adapter) {
        attachAdapter(adapter);
    }

    public BaseAdapter getAdapter() {
        return m_adapter;
    }

    public void addListener(Runnable listener) {
        m_listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        m_listeners.remove(listener);
    }

    /** Runs the update on the main thread, after the changes already posted. */
    public void postUpdate(Runnable update) {
        m_handler.post(update);
    }

    /** Shows the rows again. */
    public void refresh() {
        notifyChanged();
    }

    public void notifyChanged() {
        m_handler.post(() -> {
            BaseAdapter adapter = m_adapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            for (Runnable listener : m_listeners) {
                listener.run();
            }
        });
    }
}

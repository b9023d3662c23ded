package atws.shared.ui.table;

import android.content.Context;

import app.orders.table.BasePage;

import atws.activity.base.ActivityCallbacks;

import java.util.ArrayList;
import java.util.List;

import rows.TableRow;

import sorting.SortHelper;

/**
 * A table over the rows of a page (BasePage): the page's rows are the table's, sorted by the
 * table's sort helper; each row may have its own view type, column layout and row layout.
 * The hooks here are the table's own ones under the names the page tables use.
 */
public abstract class PageTableAdapter extends BaseTableAdapter {
    private final BasePage page;
    private Runnable listener;

    public PageTableAdapter(ActivityCallbacks controller, BasePage page, int layoutId, TableLayout layout) {
        super(controller, layoutId, layout);
        this.page = page;
    }

    public BasePage getTablePage() {
        return page;
    }

    public SortHelper getSortHelper() {
        return getSortManager();
    }

    // ---- the rows

    @Override
    public List loadRows() {
        return page != null ? new ArrayList(page.getRows()) : super.loadRows();
    }

    /** The rows are loaded from the page again (sorted, filtered); notify: drawn at once. */
    public void rebuildRows(boolean updateLayout, boolean notify) {
        refreshIfNeeded(updateLayout, true);
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /** The page's rows changed: they are loaded again and drawn. */
    public void reload() {
        rebuildRows(false, true);
    }

    /** The columns changed: the rows are laid out again with them. */
    public void refreshColumns() {
        rebuildRows(true, true);
    }

    /** Runs when the page's rows change (null: nothing more runs). */
    public void setListener(Runnable listener) {
        if (page != null && this.listener != null) {
            page.removeListener(this.listener);
        }
        this.listener = listener;
        if (page != null && listener != null) {
            page.addListener(listener);
        }
    }

    /** Drops the rows the table holds. */
    public void cleanup() {
        resetCachedRows();
        filteredRows = null;
    }

    /** The table leaves its page: the page no longer draws into it. */
    public void release() {
        if (page != null && page.getAdapter() == this) {
            page.attachAdapter(null);
        }
    }

    // ---- selection

    public List getSelectedRows() {
        List selected = new ArrayList();
        for (Object row : getRows()) {
            if (((TableRow) row).isSelected()) {
                selected.add(row);
            }
        }
        return selected;
    }

    public boolean hasSelectedRows() {
        return !getSelectedRows().isEmpty();
    }

    /**
     * A row was checked (checked: its new state, null: toggled): the sort helper takes it as the
     * checked row and the row's data is selected or not. True when the table handled it.
     */
    public boolean onRowSelected(TableRow item, Boolean checked, boolean fromEvent, boolean fromUser) {
        if (fromUser) {
            getSortHelper().onItemChecked(item);
        }
        return false;
    }

    /** Selects the rows whose data is the given one (or unselects them); checked null toggles. */
    public void updateSelection(Object group, Object data, Boolean checked) {
        for (Object row : getRows()) {
            TableRow tableRow = (TableRow) row;
            if (tableRow.getData() == data) {
                tableRow.setSelected(checked != null ? checked : !tableRow.isSelected());
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onRowClicked(TableRow row) {
        onRowSelected(row, null, false, true);
    }

    // ---- each row's kind: view type, column layout, row layout

    @Override
    public int viewTypeOf(TableRow row) {
        return getItemViewType(row);
    }

    public int getItemViewType(TableRow row) {
        return getRowViewType(row);
    }

    @Override
    public TableLayout tableLayoutOf(TableRow row) {
        return getAdapterFor(row);
    }

    public TableLayout getAdapterFor(TableRow row) {
        return layout;
    }

    @Override
    public int layoutIdOf(TableRow row) {
        return getItemLayout(row);
    }

    public int getItemLayout(TableRow row) {
        return rowLayoutId;
    }

    /** The table's sort helper; the base one unless the table makes its own. */
    @Override
    public SortHelper createSortHelper(Context context) {
        return createAdapterView(context);
    }

    public SortHelper createAdapterView(Context context) {
        return super.createSortHelper(context);
    }

    /** The model of the table's header; none unless the table has one. */
    public TableModel createHeader(PageTableAdapter adapter) {
        return null;
    }
}

package watchlist;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import app.common.ScrollPosition;
import app.contract.Contract;
import app.layout.ProgressDialogBuilder;
import atws.activity.base.ActivityCallbacks;
import atws.shared.ui.table.BaseFixedColumnTableRowAdapter;
import atws.shared.ui.table.BaseLayoutManager;
import atws.shared.ui.table.BaseRowFactory;
import atws.shared.ui.table.ColumnHeaderData;
import atws.shared.ui.table.ColumnSpec;
import atws.shared.ui.table.LayoutType;
import atws.shared.ui.table.TableHost;
import atws.shared.ui.table.TableLayout;
import columns.ActionBarConfig;
import control.Record;
import rows.TableRow;
import sorting.SortHelper;

/**
 * The table of one quotes page: a row for each contract of the page, in the columns of the page's
 * layout. Record updates are posted to the main thread (postUpdate) and change the table there.
 * The rows can be sorted by a column; the order survives reloads by the rows' keys.
 */
public abstract class QuotesRowAdapter extends BaseFixedColumnTableRowAdapter implements QuotesDataSource {
    /** The page whose rows the table shows. */
    public QuotesPage pageName;
    public QuotesPageListener updateListener;
    public final ProgressDialogBuilder progress;
    public final List<TableRow> displayedRows = new ArrayList<>();
    public final RowSelection rowSelection = new RowSelection();
    public final ScrollHelper scrollHelper = new ScrollHelper();
    public final SortHelper sortHelper;
    public final BaseRowFactory rowFactory;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean subscribed;
    public boolean sortChanged;
    public String columnsKey;

    public QuotesRowAdapter(ActivityCallbacks callbacks, QuotesPage page, QuotesPageListener listener, int rowLayoutId, int spacerLayoutId, int headerLayoutId, ProgressDialogBuilder progress) {
        super(new TableHost.FragmentHost(callbacks), rowLayoutId, spacerLayoutId, headerLayoutId, layoutOf(page));
        this.pageName = page;
        this.updateListener = listener;
        this.progress = progress;
        this.sortHelper = sortModel;
        this.rowFactory = createRowFactory();
    }

    @SuppressWarnings("unchecked")
    private List<TableRow> rows() {
        return (List<TableRow>) getRows();
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    /** The column layout of a page: the watchlist layout stored under the page's columns key. */
    public static TableLayout layoutOf(QuotesPage page) {
        BaseLayoutManager manager = BaseLayoutManager.instance();
        TableLayout layout = manager != null ? manager.getLayout("WATCHLIST", page.getColumnsKey()) : null;
        if (layout == null) {
            LayoutType type = LayoutType.forName("WATCHLIST");
            layout = type != null ? type.createLayout(page.getColumnsKey()) : LayoutType.DEFAULT.createLayout(page.getColumnsKey());
        }
        return layout;
    }

    public boolean isQuotesAdapter() {
        return false;
    }

    public QuotesPage getQuotesPage() {
        return pageName;
    }

    /** Drops the paced update still due (the page is leaving the screen). */
    public void cancelPendingRefresh() {
        paceHandler.removeMessages(1);
        paceScheduled = false;
    }

    public QuotesPage getPageModel() {
        return pageName;
    }

    public void setPageModel(QuotesPage page) {
        this.pageName = page;
    }

    public void setUpdateListener(QuotesPageListener listener) {
        this.updateListener = listener;
        for (TableRow row : rows()) {
            if (row instanceof QuoteRow) {
                ((QuoteRow) row).bindListener(listener);
            }
        }
    }

    public BaseRowFactory createRowFactory() {
        return new BaseRowFactory();
    }

    // ---- rows

    /** The contracts of the page that get a row (QuotesAdapter keeps the visible ones). */
    public List createRows(QuotesPage page) {
        return page != null ? new ArrayList<>(page.getContracts()) : new ArrayList<>();
    }

    public void loadRows(QuotesPage page) {
        List<TableRow> rows = getRows();
        rows.clear();
        for (Object contract : createRows(page)) {
            QuoteRow row = new QuoteRow((Contract) contract);
            row.bindListener(updateListener);
            rows.add(row);
        }
        if (!isUpsellHidden()) {
            addUpsellRow();
        }
        refreshDisplayedRows();
    }

    /** Adds the row that offers what the page lacks (the Impact watchlist's bulk-load disclaimer); none here. */
    public void addUpsellRow() {
    }

    /** Whether the page shows no such row; a page that offers one says when. */
    public boolean isUpsellHidden() {
        return true;
    }

    public List<TableRow> getDisplayedRows() {
        return displayedRows;
    }

    /** The rows of the page (QuoteRow). */
    @Override
    public List getRows() {
        return super.getRows();
    }

    public List<QuoteRow> getRowsList() {
        List<QuoteRow> list = new ArrayList<>();
        for (TableRow row : rows()) {
            if (row instanceof QuoteRow) {
                list.add((QuoteRow) row);
            }
        }
        return list;
    }

    @Override
    public List<TableRow> getSortedRows() {
        return displayedRows;
    }

    public int getRowCount() {
        return getRows().size();
    }

    /** The rows shown: all rows, in the order of the sort column when there is one. */
    public void refreshDisplayedRows() {
        List sorted = sortHelper != null && sortHelper.isActive() ? sortHelper.sort(sortableRows()) : sortableRows();
        displayedRows.clear();
        displayedRows.addAll(sorted);
        for (TableRow row : rows()) {
            if (isExcludedFromSort(row)) {
                displayedRows.add(row);
            }
        }
        rowSelection.setRows(displayedRows);
    }

    private List<TableRow> sortableRows() {
        List<TableRow> rows = new ArrayList<>();
        for (TableRow row : rows()) {
            if (!isExcludedFromSort(row)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Rows that keep their place at the end: the placeholder rows. */
    public boolean isExcludedFromSort(TableRow row) {
        return row.isAuxRow() || row.isPlaceholder();
    }

    /** The index of the row of this contract, or -1. */
    public int indexOf(Contract contract) {
        String key = contract != null ? contract.getConidKey() : null;
        List<TableRow> rows = getRows();
        for (int i = 0; key != null && i < rows.size(); i++) {
            TableRow row = rows.get(i);
            if (row instanceof QuoteRow && ((QuoteRow) row).getContract() != null && key.equals(((QuoteRow) row).getContract().getConidKey())) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfContract(Contract contract) {
        return indexOf(contract);
    }

    /** The row whose record this is, or null. */
    public QuoteRow findRow(Record record) {
        for (TableRow row : rows()) {
            if (row instanceof QuoteRow && ((QuoteRow) row).getRecord() == record) {
                return (QuoteRow) row;
            }
        }
        return null;
    }

    public TableRow getCurrentRow() {
        TableRow selected = getSelectedRow();
        return selected != null ? selected : displayedRows.isEmpty() ? null : displayedRows.get(0);
    }

    // ---- updates

    /** Runs the update on the main thread. */
    public void postUpdate(Runnable update) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            update.run();
        } else {
            mainHandler.post(update);
        }
    }

    /** Redraws the row. */
    public void updateRow(TableRow row) {
        onRowUpdated(row);
    }

    /** A row whose record the server disabled shows no values. */
    public void disableRow(QuoteRow row) {
        row.setPlaceholder(true);
        onRowUpdated(row);
    }

    public void notifyRowsChanged() {
        if (updateListener != null) {
            updateListener.onUpdateComplete();
        }
    }

    public void notifyRowsUpdated() {
        refreshDisplayedRows();
        refreshRows();
    }

    public void onRefresh() {
        notifyRowsUpdated();
    }

    public void refreshTable() {
        refreshDisplayedRows();
        scheduleUpdate(true);
    }

    public void refreshImmediately() {
        refreshTable();
    }

    public void invalidateTable(boolean rebuild) {
        if (rebuild) {
            getColumnsModel().invalidate();
        }
        refreshTable();
    }

    public void reload() {
        loadRows(getQuotesPage());
        refreshTable();
    }

    public void expandRow(int position) {
        setExpandedRow(position);
    }

    public void setExpandedRow(int position) {
        TableRow row = position >= 0 && position < displayedRows.size() ? displayedRows.get(position) : null;
        for (TableRow r : displayedRows) {
            r.setExpanded(r == row && !r.isExpanded());
        }
        refreshRows();
    }

    // ---- clicks

    @Override
    public void onRowClicked(int position) {
        TableRow row = getRowAt(position);
        if (row != null) {
            rowSelection.select(row);
            if (row instanceof QuoteRow) {
                rowFactory.onRowClick(row);
            }
        }
        super.onRowClicked(position);
    }

    /** Selects the row at position (the row a holder is bound to). */
    public void selectRowAt(int position) {
        TableRow row = getRowAt(position);
        if (row != null) {
            rowSelection.select(row);
            refreshRows();
        }
    }

    /** The row factory hands a row's click over to the adapter. */
    public void onRowClicked(QuoteRow row) {
        onItemClick(row);
    }

    /** How far (px) the list's header reaches over its first row: none by default (a screen's adapter pulls it up). */
    public int getHeaderOffset() {
        return 0;
    }

    /** A row was clicked: a screen's adapter acts on it (nothing by default). */
    public void onItemClick(TableRow row) {
    }

    public RowSelection getRowSelection() {
        return rowSelection;
    }

    // ---- view types

    @Override
    public int getRowViewType(TableRow row) {
        return getRowType(row);
    }

    public int getRowType(TableRow row) {
        return 3;
    }

    @Override
    public int getPinnedLayoutId() {
        return atws.app.R.id.scrollable_row_part;
    }

    // ---- columns and fields

    public void initColumns(String key) {
        this.columnsKey = key;
        restoreSortPreference(key);
    }

    public void updateColumns(String key) {
        this.columnsKey = key;
        getColumnsModel().invalidate();
        refreshTable();
    }

    public void onColumnsUpdated() {
        refreshView();
    }

    /** The market data fields the columns show. */
    public List getColumnIds() {
        return new ArrayList<>(getColumnsModel().getFieldIds());
    }

    public ActionBarConfig getColumnFields() {
        return new ActionBarConfig((List<Integer>) getColumnIds());
    }

    /** The fields the page needs of rows that are not shown (the underlying of options). */
    public ActionBarConfig getPageFields() {
        return new ActionBarConfig();
    }

    public boolean usesLongPressPopup() {
        return longClickListener != null;
    }

    // ---- sorting

    public void applySort(String key, String sortId, Boolean ascending) {
        ColumnSpec column = getColumnsModel().findColumn(sortId);
        sortHelper.setSort(ascending != null ? column : null, ascending, true);
        if (ascending != null) {
            saveSortPreference(key, sortId, ascending);
        } else {
            removeSortPreference(key);
        }
        refreshTable();
    }

    public boolean sortBy(ColumnHeaderData column, Boolean ascending, boolean save, boolean notify) {
        ColumnSpec spec = column instanceof ColumnSpec ? (ColumnSpec) column : getColumnsModel().findColumn(column.getColumnId());
        sortHelper.setSort(ascending != null ? spec : null, ascending, save);
        refreshTable();
        return true;
    }

    @Override
    public boolean onColumnChanged(ColumnSpec column, Boolean ascending, boolean clearOldSorting, boolean save) {
        return sortBy(column, ascending, save, true);
    }

    public void resetSort() {
        sortHelper.reset(getRows());
        sortChanged = false;
    }

    public void resetSorting() {
        resetSort();
        refreshTable();
    }

    // ---- selection and scroll state

    /** The selected row, known by its key so that it stays selected when the rows are rebuilt. */
    public static class RowSelection {
        public String selectedKey;
        public List<TableRow> rows = new ArrayList<>();

        public void setRows(List<TableRow> rows) {
            this.rows = rows;
        }

        public String getSelectedKey() {
            return selectedKey;
        }

        public void select(TableRow row) {
            selectedKey = row != null ? row.getKey() : null;
        }

        public void restoreSelection(String key, List rows) {
            selectedKey = key;
            for (Object o : rows) {
                TableRow row = (TableRow) o;
                row.setSelected(false);
            }
        }

        public TableRow getSelectedRow() {
            for (TableRow row : rows) {
                if (row.getKey().equals(selectedKey)) {
                    return row;
                }
            }
            return null;
        }
    }

    /** Where the list was: the key of its first row shown and how far that row was scrolled. */
    public class ScrollHelper {
        public ScrollPosition position;

        public ScrollPosition getPosition() {
            return position;
        }

        public void setPosition(String rowKey, int offset) {
            position = new ScrollPosition(rowKey, offset);
        }

        /** The index of the row with the key among the rows; the list scrolls there. */
        public int restorePosition(List rows, String rowKey, int offset) {
            for (int i = 0; i < rows.size(); i++) {
                if (((TableRow) rows.get(i)).getKey().equals(rowKey)) {
                    position = new ScrollPosition(rowKey, offset);
                    return i;
                }
            }
            return -1;
        }
    }
}

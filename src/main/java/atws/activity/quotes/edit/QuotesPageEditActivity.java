/*
 * Edits one quotes page: it shows the page's rows in a RecyclerView with check boxes, lets the
 * user delete checked rows or move them to another page, and returns the outcome through the
 * result intent. createAdapter, called from the base onCreateContent, turns row keys into
 * QuoteEditRow objects by looking them up in the page's watchlists. onCreateContent then restores
 * the other-page lists and wires the delete and move toolbar buttons. Deletes and moves rebuild
 * the list through replaceRows, which refreshes the toolbar. The parallel arrays otherPageIds,
 * otherPageSizes and otherPageRows describe move targets by the same index and are written to both
 * the saved state and the finishing intent.
 */
package atws.activity.quotes.edit;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import atws.app.R;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.ccpcloud.WatchlistToCcpStorageMgr;
import atws.shared.persistent.WatchlistItem;
import atws.shared.ui.table.SymbolColumn;
import atws.shared.ui.table.TableRow2;
import atws.shared.util.BaseUIUtil;

import app.contract.Contract;
import editrows.QuoteEditRow;
import watchlist.QuotesPage;
import resources.ResourceStrings;
import rowdata.RowData;
import rows.EditableRow;
import app.contract.SecurityType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("unchecked")
public class QuotesPageEditActivity extends QuotesPageEditBaseActivity implements ConfigMenuListener {

    /**
     * Read by getItemViewType: while it is true, read-only rows get the editable layout instead of
     * the read-only one.
     */
    public static final AtomicBoolean swipeLocked = new AtomicBoolean();
    public static final String defaultTitle = ResourceStrings.getString(R.string.PAGE);
    public static final String selectedSuffix = ResourceStrings.getString(R.string.QUOTES_PAGE_SELECTED_SUFFIX);

    /**
     * Parallel arrays indexed by target page: the page id, the number of rows the page already
     * holds, and the rows moved to it in this session (null until something is moved or restored).
     */
    public String[] otherPageIds;
    public int[] otherPageSizes;
    public ArrayList[] otherPageRows;
    public String title;
    public EditAdapter adapter;
    public ImageView deleteButton;
    public ImageView moveButton;
    /**
     * Set when rows are removed or moved away, or when moved rows are restored; isChanged combines
     * it with order changes.
     */
    public boolean contentModified;

    private int countSelected() {
        int count = 0;
        for (TableRow2 row : (ArrayList<TableRow2>) adapter.getItems()) {
            if (row.isChecked()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Does nothing when no row is checked, so the flag and toolbar stay untouched; otherwise the
     * unchecked rows are kept in their order.
     */
    private void removeSelected() {
        if (countSelected() > 0) {
            ArrayList old = adapter.getItems();
            ArrayList updated = new ArrayList();
            for (int i = 0; i < old.size(); i++) {
                QuoteEditRow row = (QuoteEditRow) old.get(i);
                if (!row.isChecked()) {
                    updated.add(row);
                } else {
                    contentModified = true;
                }
            }
            replaceRows(updated);
        }
    }

    /**
     * Refills the adapter's own list instead of giving it a new one, then refreshState updates the
     * title and buttons for the new selection count.
     */
    private void replaceRows(ArrayList rows) {
        adapter.getItems().clear();
        adapter.getItems().addAll(rows);
        adapter.notifyDataSetChanged();
        refreshState();
    }

    /**
     * Static forwarders used by the button and dialog listeners.
     */
    public static String[] getOtherPageIds(QuotesPageEditActivity activity) {
        return activity.otherPageIds;
    }

    public static void removeSelectedFrom(QuotesPageEditActivity activity) {
        activity.removeSelected();
    }

    public static void onMoveTargetChosen(QuotesPageEditActivity activity, int page) {
        activity.moveSelectedToPage(page);
    }

    /**
     * Searches every watchlist stored under the page id and returns the first row whose row id
     * equals id, or null when none matches.
     */
    public static Contract findRowById(String id, String page) {
        List watchlists = WatchlistToCcpStorageMgr.getWatchlists(page);
        Iterator i = watchlists.iterator();
        do {
            if (!i.hasNext()) {
                break;
            }
            WatchlistItem watchlist = (WatchlistItem) i.next();
            Iterator rows = watchlist.getRows().iterator();
            do {
                if (!rows.hasNext()) {
                    break;
                }
                Contract contract = (Contract) rows.next();
                if (common.StringUtils.isEqual(contract.getRowId(), id)) {
                    return contract;
                }
            } while (true);
        } while (true);
        return null;
    }

    /**
     * Adapter for the edit list: viewTypeItem builds an EditViewHolder with a check box, and
     * viewTypeSelected builds a ReadOnlyItemViewHolder.
     */
    public class EditAdapter extends WatchlistEditAdapter {

        public final int viewTypeItem;
        public final int viewTypeSelected;

        public class EditViewHolder extends ItemViewHolder {

            public final SymbolColumn.CellHolder rowView;
            public final CheckBox checkBox;

            public void bindEditRow(QuoteEditRow row) {
                super.bind(row);
                rowView.update(row);
                // The check box is looked up by id in the inflated layout and may be absent, in
                // which case only the cell is updated.
                if (checkBox != null) {
                    checkBox.setChecked(row.isChecked());
                }
            }

            @Override
            public void bind(TableRow2 row) {
                bindEditRow((QuoteEditRow) row);
            }

            @Override
            public void onToggle(TableRow2 row) {
                toggleRow((QuoteEditRow) row);
            }

            /**
             * The base toggle handling runs first, then the box is flipped from its current
             * displayed state rather than set from the row.
             */
            public void toggleRow(QuoteEditRow row) {
                super.onToggle(row);
                checkBox.setChecked(!checkBox.isChecked());
            }

            public EditViewHolder(View view, EditListener listener) {
                super(view, listener);
                rowView = new SymbolColumn.CellHolder(view, 75, false) {

                    @Override
                    public CharSequence getSymbolText(RowData item) {
                        // Appends the exchange after the symbol unless the exchange is SMART, the
                        // security type is one of the hidden-exchange codes, or the row hides it.
                        // The blank case still adds the space, so ABC on SMART shows "ABC " while
                        // on XEX it shows "ABC XEX".
                        CharSequence text = super.getSymbolText(item);
                        String exchange = item.getRecord().getExchange();
                        String secType = item.getRecord().getSecType();
                        if ("SMART".equals(exchange) ||
                                SecurityType.HIDDEN_EXCHANGE.getCode().equals(secType) ||
                                SecurityType.HIDDEN_EXCHANGE_ALT.getCode().equals(secType) ||
                                item.hideExchange())
                            exchange = "";

                        // The symbol text alone is passed as the part to highlight within the
                        // combined string.
                        return BaseUIUtil.buildSymbolSpan(text + " " + exchange, text.toString(), getHighlightStyle());
                    }

                };
                checkBox = (CheckBox) view.findViewById(R.id.watch_list_fav_row_status_delete_chk);
            }
        }

        public EditAdapter(ArrayList aArr) {
            super(aArr, QuotesPageEditActivity.this);
            viewTypeItem = 0;
            viewTypeSelected = 1;
        }

        public void bindItem(ItemViewHolder holder, int pos) {
            holder.bind(getItem(pos));
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == viewTypeItem) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.selected_fav_row_layout, parent, false);
                return new EditViewHolder(view, getListener());
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.readonly_fav_row_layout, parent, false);
                return new ReadOnlyItemViewHolder(view, getListener());
            }
        }

        @Override
        public int getItemViewType(int position) {
            // A read-only row uses the read-only layout unless swipeLocked is set.
            if (((QuoteEditRow) getItem(position)).isReadOnly() && !QuotesPageEditActivity.swipeLocked.get()) {
                return viewTypeSelected;
            } else {
                return viewTypeItem;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        @Override
        public void onItemSwiped(int position, ItemViewHolder holder) {
        }
    }

    public final Dialog createMoveDialog() {
        // The clicked index is the position in createMoveDialogAdapter's list, which follows
        // otherPageIds, so it is passed on directly as the page index.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onMoveTargetChosen(QuotesPageEditActivity.this, which);
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true).setAdapter(createMoveDialogAdapter(), listener).setTitle(getResources().getString(R.string.QUOTES_PAGE_SELECT_MOVE_TITLE));
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Turns each page's moved rows into their keys for a Bundle. Each inner array is sized to its
     * list, and null rows are skipped, leaving trailing null slots: [a, null, b] gives [key a, key
     * b, null]. A null list gives an empty array, and the result is null when otherPageRows is
     * null.
     */
    public final String[][] serializeOtherPages() {
        String value[][] = null;
        if (otherPageRows != null) {
            value = new String[otherPageRows.length][];
            for (int i = 0; i < otherPageRows.length; i++) {
                ArrayList rows = otherPageRows[i];
                value[i] = new String[rows != null ? rows.size() : 0];
                if (rows != null) {
                    int index = 0;
                    for (Object row : rows) {
                        QuoteEditRow item = (QuoteEditRow) row;
                        if (item != null) {
                            value[i][index] = item.getKey();
                            index++;
                        }
                    }
                }
            }
        }
        return value;
    }

    /**
     * Moves checked rows to page while that page stays under QuotesPage.maxRows, counting both the
     * rows already there and the rows moved this session. With a limit of 10, 8 rows on the target
     * and 3 checked, the first two move (8+0 and 8+1 are below 10) and the third stays here, still
     * checked, with a toast. An index beyond either array is ignored.
     */
    public final void moveSelectedToPage(int page) {
        if (page < otherPageRows.length && page < otherPageSizes.length) {
            int otherPageSize = otherPageSizes[page];
            ArrayList otherPageRow = otherPageRows[page];
            if (otherPageRow == null) {
                otherPageRow = new ArrayList();
                otherPageRows[page] = otherPageRow;
            }
            // If the page is already full, nothing moves and only the drag-drop limit toast is
            // shown.
            if (otherPageSize + otherPageRow.size() < QuotesPage.maxRows) {
                ArrayList currPageRows = adapter.getItems();
                ArrayList updated = new ArrayList();
                boolean exceed = false;
                for (int i = 0; i < currPageRows.size(); i++) {
                    QuoteEditRow row = (QuoteEditRow) currPageRows.get(i);
                    if (!row.isChecked()) {
                        updated.add(row);
                    } else {
                        if (otherPageSize + otherPageRow.size() < QuotesPage.maxRows) {
                            otherPageRow.add(row);
                        } else {
                            exceed = true;
                            updated.add(row);
                        }
                    }
                }

                if (exceed) {
                    Toast.makeText(
                            this,
                            ResourceStrings.getFormatted(
                                    R.string.QUOTES_PAGE_ADD_ROWS_MAX_REACHED_S_LIST,
                                    Integer.toString(QuotesPage.maxRows)),
                            Toast.LENGTH_LONG).show();
                }
                // This is also true when earlier moves filled this page's list, even if nothing
                // moved this time.
                if (contentModified || otherPageRow.size() > 0) {
                    contentModified = true;
                }
                replaceRows(updated);
            } else {
                Toast.makeText(this, ResourceStrings.getFormatted(R.string.QUOTES_PAGE_DRAG_DROP_LIMIT, Integer.toString(QuotesPage.maxRows)), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Entries follow the order of otherPageIds. A page whose watchlist is not found is logged and
     * listed by its id.
     */
    public final ArrayAdapter createMoveDialogAdapter() {
        List pages = new ArrayList();
        int len = otherPageIds.length;
        for (int i = 0; i < len; i++) {
            String pageId = otherPageIds[i];
            List watchlists = WatchlistToCcpStorageMgr.getWatchlists(pageId);
            if (!common.StringUtils.isEmpty(watchlists)) {
                // Only the first watchlist stored under the id supplies the name shown.
                WatchlistItem watchlist = (WatchlistItem) watchlists.get(0);
                pages.add(watchlist.getName());
            } else {
                getLogger().warning(String.format(".createMoveDialogAdapter: failed to detect watchlist by ID=%s", pageId));
                pages.add(pageId);
            }
        }
        return new ArrayAdapter(this, R.layout.atws_item_spinner_dropdown, pages);
    }

    /**
     * Rebuilds otherPageRows from per-page key arrays like those serializeOtherPages writes. Keys
     * are looked up in page, the page being edited. Found rows are wrapped with true as the second
     * argument and set contentModified; null or empty keys are skipped, and unknown keys are
     * logged and dropped. Each page gets a fresh list, which is empty if nothing resolved.
     */
    public final void fillOtherPages(Object[] rowArr, String page) {
        if (otherPageRows != null && rowArr != null) {
            for (int i = 0; i < rowArr.length; i++) {
                String rowFromPageIds[] = (String[]) rowArr[i];
                ArrayList rows = new ArrayList();
                if (rowFromPageIds != null && rowFromPageIds.length > 0) {
                    for (int j = 0; j < rowFromPageIds.length; j++) {
                        if (rowFromPageIds[j] != null && rowFromPageIds[j].length() > 0) {
                            Contract rowFromPage = findRowById(rowFromPageIds[j], page);
                            if (rowFromPage != null) {
                                rows.add(new QuoteEditRow(rowFromPage, true));
                                contentModified = true;
                            } else {
                                getLogger().warning(String.format(".fillAdapter: failed to find row with ID=%s in watchlist=%s", rowFromPageIds[j], page));
                            }
                        }
                    }
                }
                otherPageRows[i] = rows;
            }
        }
    }

    @Override
    public void onCreateContent(Bundle state) {
        super.onCreateContent(state);
        otherPageIds = null;
        Bundle extras = null;
        // Saved state wins over the launch intent, as in the base class.
        if (state != null) {
            extras = state;
        } else {
            extras = getIntent().getExtras();
        }
        if (extras != null) {
            title = extras.getString("atws.activity.title", defaultTitle);
            otherPageIds = extras.getStringArray("atws.form.quotes.quotesOtherPageList");
            otherPageSizes = extras.getIntArray("atws.form.quotes.quotesOtherPageListSize");
            String id_or_name = extras.getString("atws.form.quotes.id_or_name");
            // otherPageRows gets one slot per page id, so the page list has to be in the extras
            // whenever extras exist.
            otherPageRows = new ArrayList[otherPageIds.length];
            Object serialized[] = (Object[]) extras.getSerializable("atws.form.quotes.quotesOtherPageListValues");
            if (serialized != null && serialized.length > 0) {
                fillOtherPages(serialized, id_or_name);
            }
            // Read after fillOtherPages, so the stored flag replaces any true that restoring moved
            // rows set.
            contentModified = extras.getBoolean("atws.form.quotes.quotesPageContentModifiedFlag", false);
        }
        View toolbarContainer = getPrimaryToolbar();
        if (toolbarContainer != null) {
            deleteButton = (ImageView) toolbarContainer.findViewById(R.id.watchlist_action_delete);
            if (deleteButton != null) {
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeSelectedFrom(QuotesPageEditActivity.this);
                    }
                });
            }
            moveButton = (ImageView) toolbarContainer.findViewById(R.id.watchlist_action_move);
            if (moveButton != null) {
                moveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With no other pages a toast is shown instead of the dialog; otherwise
                        // dialog 116 is obtained through onCreateDialog.
                        if (getOtherPageIds(QuotesPageEditActivity.this) == null || getOtherPageIds(QuotesPageEditActivity.this).length == 0) {
                            Toast.makeText(QuotesPageEditActivity.this, R.string.QUOTES_PAGE_NOWHERE_TO_MOVE, Toast.LENGTH_LONG).show();
                        } else {
                            QuotesPageEditActivity.this.showDialog(116);
                        }
                    }
                });
            }
        }
    }

    public boolean isAlwaysShowToolbar() {
        return control.FeatureFlags.alwaysShowToolbar();
    }

    public boolean isEditScreen() {
        return true;
    }

    @Override
    public void onSaveCustomState(Bundle state) {
        super.onSaveCustomState(state);
        state.putStringArray("atws.form.quotes.quotesOtherPageList", otherPageIds);
        state.putIntArray("atws.form.quotes.quotesOtherPageListSize", otherPageSizes);
        if (otherPageRows != null) {
            state.putSerializable("atws.form.quotes.quotesOtherPageListValues", serializeOtherPages());
        }
        // Saves isChanged rather than the raw flag, so a change in order alone also restores as
        // modified.
        state.putBoolean("atws.form.quotes.quotesPageContentModifiedFlag", isChanged());
        state.putString("atws.activity.title", title);
    }

    @Override
    public WatchlistEditAdapter getEditAdapter() {
        return adapter;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.quotes_page_edit_activity;
    }

    @Override
    public void createAdapter(Bundle state, String page, String contentId[], boolean delFlags[]) {
        ArrayList rows;
        if (contentId != null) {
            rows = new ArrayList(contentId.length);
            for (int i = 0; i < contentId.length; i++) {
                String contractId = contentId[i];
                if (contractId != null) {
                    Contract row = findRowById(contractId, page);
                    if (row != null) {
                        rows.add(new QuoteEditRow(row, delFlags == null ? false : delFlags[i]));
                    } else {
                        getLogger().warning(
                                String.format(".fillAdapter: failed to find row with ID=%s in watchlist=%s", contentId[i], page));
                    }
                }
            }
        } else {
            rows = new ArrayList();
        }

        adapter = new EditAdapter(rows);
    }

    @Override
    public int getHeaderLayoutRes() {
        return R.layout.quotes_page_edit_header;
    }

    /**
     * Replaces the base check: checked rows alone do not count here, only removals, moves,
     * restored moves or a different order.
     */
    @Override
    public boolean isChanged() {
        return contentModified || isOrderChanged();
    }

    @Override
    public ItemTouchCallback createItemTouchCallback() {
        // The single-argument constructor keeps swiping off, and the edit adapter receives the
        // touch events.
        return new ItemTouchCallback(getEditAdapter());
    }

    @Override
    public final void refreshState() {
        // With 3 rows checked the title reads "3 " followed by selectedSuffix and the delete and
        // move icons show; with none checked, the page title returns and the icons hide. It is
        // called from replaceRows, on resume and on adapter change callbacks, so the toolbar
        // buttons must exist by then.
        int selected = countSelected();
        getPrimaryToolbar().setTitleText(selected > 0 ? selected + " " + selectedSuffix : title);
        deleteButton.setVisibility(selected > 0 ? View.VISIBLE : View.GONE);
        moveButton.setVisibility(selected > 0 ? View.VISIBLE : View.GONE);
        applyToolbarState(selected > 0);
    }

    @Override
    public Dialog onCreateDialog(int dialogId) {
        Dialog dialog = null;
        switch (dialogId) {
            // Dialog 116 is the move dialog that the move button requests.
            case 116: {
                dialog = createMoveDialog();
                break;
            }

            default: {
                return super.onCreateDialog(dialogId);
            }
        }
        return dialog;
    }

    @Override
    public void setIconTint(int tint) {
        deleteButton.setColorFilter(tint);
        moveButton.setColorFilter(tint);
    }

    @Override
    public void finishWithIntent(Intent relIntent) {
        if (relIntent == null) {
            relIntent = new Intent();
        }
        // Unchecks every row before the base class collects keys, since putModifiedKeys leaves out
        // checked rows; this way every row still on the page is returned.
        for (int i = 0; i < getEditAdapter().countItems(); i++) {
            EditableRow row = getRowAt(i);
            row.setChecked(false);
        }

        // Other-page data goes back under the same keys onCreateContent reads, and only when the
        // lists exist.
        if (otherPageRows != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("atws.form.quotes.quotesOtherPageListValues", serializeOtherPages());
            relIntent.putExtras(bundle);
            relIntent.putExtra("atws.form.quotes.quotesOtherPageList", otherPageIds);
            relIntent.putExtra("atws.form.quotes.quotesOtherPageListSize", otherPageSizes);
        }
        super.finishWithIntent(relIntent);
    }

    @Override
    public String getLogTag() {
        return "QuotesPageEditActivity";
    }
}

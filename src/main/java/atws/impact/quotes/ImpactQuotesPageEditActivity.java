/*
 * Screen for editing one quotes page: it lists the page's rows in a RecyclerView with per-row
 * checkboxes, a select-all box, a name editor and a bottom bar with remove and add-to-watchlists
 * buttons. createAdapter turns the row ids it receives into EditableRow items by looking them up
 * in the stored watchlists. onCreateContent wires the views and then runs recountItems,
 * updateTitle, updateActionButtons and updateEmptyState. These read the adapter, so it must
 * already exist by then. The shared itemCount (non-read-only rows) drives the title, select-all
 * state, empty state and the remove-all check. The nested PageEditSubscription requests row logos
 * and posts scroll requests back to the activity, and the adapter keeps one removed row for the
 * undo snackbar.
 */
package atws.impact.quotes;

import atws.app.R;
import common.StringUtils;

import resources.ResourceStrings;

import control.FeatureFlags;

import ui.input.TextInputConfig;
import ui.input.TextInputViewHolder;

import app.contract.SecurityType;
import app.contract.Contract;

import rowdata.RowData;

import quoteedit.EditableRow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import atws.activity.quotes.edit.ItemTouchCallback;
import atws.activity.quotes.edit.QuotesPageEditBaseActivity;
import atws.activity.quotes.edit.WatchlistEditAdapter;
import atws.fragment.addtowatchlists.AddToWatchlistsBottomSheetDialogFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.ccpcloud.WatchlistToCcpStorageMgr;
import atws.shared.logos.LogoImageBinder;
import atws.shared.logos.LogoLoader;
import atws.shared.persistent.WatchlistItem;
import atws.shared.ui.table.SymbolColumn;
import atws.shared.ui.table.TableRow2;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.ConnectionUtils;
import atws.shared.util.ThemeUtil;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;

import utils.TextFormatter;

public class ImpactQuotesPageEditActivity extends QuotesPageEditBaseActivity {

    /**
     * Page name from the intent extras; isChanged compares it with the editor text to detect a
     * rename.
     */
    public String pageName;
    public String pageId;
    public TextInputViewHolder pageNameEditor;
    public EditAdapter adapter;
    public PageEditSubscription subscription;
    public CoordinatorLayout coordinatorLayout;
    /**
     * Logo id taken from the current theme type and passed with every logo request made while
     * binding rows.
     */
    public String logoId;
    /**
     * True only while updateSelectAllState sets the select-all box from code, so selectAllItems
     * returns early instead of reselecting rows.
     */
    public boolean suppressCheckListener;
    public TextView headerText;
    public CheckBox selectAllCheckBox;
    public View removeContainer;
    /**
     * Number of non-read-only rows, recomputed by recountItems after every add or remove;
     * read-only rows never count toward it.
     */
    public int itemCount;
    public TextView emptyView;
    public Button removeButton;
    public Button addToWatchlistButton;
    public ViewGroup selectAllContainer;

    /**
     * These static accessors let the nested adapter and subscription classes reach the activity's
     * state and refresh methods through an explicit activity reference.
     */
    public static String getLogoId(ImpactQuotesPageEditActivity activity) {
        return activity.logoId;
    }

    public static PageEditSubscription getSubscription(ImpactQuotesPageEditActivity activity) {
        return activity.subscription;
    }

    public static void refreshAdapter(ImpactQuotesPageEditActivity activity) {
        activity.notifyAdapterDataChanged();
    }

    public static void invokeShowUndoSnackbar(ImpactQuotesPageEditActivity activity) {
        activity.showUndoSnackbar();
    }

    public static void refreshItemCount(ImpactQuotesPageEditActivity activity) {
        activity.recountItems();
    }

    public static void refreshTitle(ImpactQuotesPageEditActivity activity) {
        activity.updateTitle();
    }

    public static void refreshActionButtons(ImpactQuotesPageEditActivity activity) {
        activity.updateActionButtons();
    }

    public static void refreshEmptyState(ImpactQuotesPageEditActivity activity) {
        activity.updateEmptyState();
    }

    /**
     * Scans every WatchlistItem returned for the watchlist name, and each row in it, returning the
     * first Contract whose row id matches; returns null when no row matches.
     */
    private static Contract findRowById(String rowId, String watchlistName) {
        for (WatchlistItem item : (Iterable<WatchlistItem>) WatchlistToCcpStorageMgr.getWatchlists(watchlistName)) {
            Iterator it2 = item.getRows().iterator();
            while (it2.hasNext()) {
                Contract row = (Contract) it2.next();
                if (StringUtils.equals(row.getRowId(), rowId)) {
                    return row;
                }
            }
        }
        return null;
    }

    /**
     * Empty callback, used for both actions of the dialog built in onCreateDialog.
     */
    public static void doNothing() {
    }

    private void onInfoClick(View view) {
        TextFormatter.hideKeyboard(this);
    }

    private void onSelectAllRowClick(View view) {
        // Toggling the box fires its checked listener, so tapping anywhere on the select-all row
        // runs selectAllItems.
        selectAllCheckBox.setChecked(!selectAllCheckBox.isChecked());
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);

        // Theme-dependent logo id, so the loaded logos match the light or dark variant in use.
        logoId = ThemeUtil.getThemeType(getContext()).getIdForLogo();

        PageEditSubscription sub = (PageEditSubscription) getSubscription2();
        // Reuses a subscription that already exists for this screen; only when none exists is a
        // new one created from the subscription key.
        subscription = sub == null ? new PageEditSubscription(createSubscriptionKey()) : sub;

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        headerText = (TextView) findViewById(R.id.header);
        selectAllCheckBox = (CheckBox) findViewById(R.id.check_box_select_all);
        // Every check change, user or programmatic, reaches selectAllItems, which relies on
        // suppressCheckListener to ignore programmatic ones.
        selectAllCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> selectAllItems(isChecked));
        requireViewById(R.id.select_all_info_button).setOnClickListener(this::onInfoClick);
        selectAllContainer = (ViewGroup) requireViewById(R.id.select_all_container);
        selectAllContainer.setOnClickListener(this::onSelectAllRowClick);
        removeContainer = findViewById(R.id.bottom_bar);
        removeButton = (Button) findViewById(R.id.remove_button);
        removeButton.setOnClickListener(this::onRemoveClick);
        addToWatchlistButton = (Button) findViewById(R.id.add_to_watchlists_button);
        // The add-to-watchlists button, like the name editor below, depends on the same
        // watchlist-edit feature flag.
        BaseUIUtil.setVisibleOrGone(addToWatchlistButton, FeatureFlags.allowWatchlistEdit());
        addToWatchlistButton.setOnClickListener(this::onAddToWatchlistsClick);

        emptyView = (TextView) requireViewById(R.id.empty_text);

        pageNameEditor = new TextInputViewHolder(requireViewById(R.id.text_edit));
        // Clearable input whose callback is onLoadingComplete, which hides the soft keyboard.
        pageNameEditor.setConfig(TextInputConfig.createClearable(this, this::onLoadingComplete));

        pageNameEditor.setEnabled(FeatureFlags.allowWatchlistEdit());

        Bundle intentXtras = getIntent().getExtras();
        if (intentXtras != null) {
            pageId = intentXtras.getString("PAGE_ID_KEY");
            pageName = intentXtras.getString("atws.quotes.pageName");
        }

        // The name is copied from the extras only on a fresh start, so a recreated screen keeps
        // the text that was already in the editor.
        if (savedInstanceState == null) {
            pageNameEditor.setText(pageName);
        }
        // Tapping the background only hides the keyboard.
        getContentView().setOnClickListener(this::onConfirmClick);
        requireViewById(R.id.done_button).setOnClickListener(this::onSaveClick);
        // recountItems must run first because the title and empty-state updates read itemCount.
        recountItems();
        updateTitle();
        updateActionButtons();
        updateEmptyState();
    }

    public boolean hasCustomToolbar() {
        return true;
    }

    /**
     * Returns Unit because it is handed to a Kotlin-style callback.
     */
    public final Unit onLoadingComplete() {
        TextFormatter.hideKeyboard(this);
        return Unit.INSTANCE;
    }

    /**
     * Scrolls only when the target is not completely visible. With rows 3 to 8 fully shown,
     * position 10 scrolls and position 5 does not. If nothing is fully visible, both finders
     * return -1, and lastVisibleItem < position triggers the scroll.
     */
    public final void scrollToPosition(int position) {
        RecyclerView recyclerView = getRecyclerView();
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();

        if (firstVisibleItem > position || lastVisibleItem < position) {
            // Stops any running fling first, so the smooth scroll starts from a still list.
            recyclerView.stopScroll();
            recyclerView.smoothScrollToPosition(position);
        }
    }

    public final void showUndoSnackbar() {
        // Anchored to the coordinator layout; its UNDO action calls onUndoClick.
        Snackbar snackbar = Snackbar.make(coordinatorLayout, R.string.REMOVED_ROW_TOAST, Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.UNDO, this::onUndoClick);
        snackbar.show();
    }

    public final void onUndoClick(View view) {
        // Only the most recently removed row can be brought back.
        adapter.restoreRemovedRow();
    }

    public final void notifyAdapterDataChanged() {
        adapter.notifyDataSetChanged();
    }

    public final void recountItems() {
        itemCount = 0;
        for (EditableRow row : (ArrayList<EditableRow>) adapter.getItems()) {
            if (!row.isReadOnly()) {
                itemCount++;
            }
        }
    }

    /**
     * Title text followed by the row count in brackets, e.g. "(4)" when four editable rows remain.
     */
    public final void updateTitle() {
        headerText.setText(ResourceStrings.getString(2132085762) + " (" + itemCount + ")");
    }

    /**
     * The bottom bar shows only when at least one row is selected. With 2 selected, "(2)" is
     * appended to the remove label and formatted into the add-to-watchlists string.
     */
    public final void updateActionButtons() {
        int selectedCount = countSelectedItems();
        BaseUIUtil.setVisibleOrGone(removeContainer, selectedCount > 0);
        String countText = "(" + selectedCount + ")";
        removeButton.setText(ResourceStrings.getString(R.string.REMOVE) + " " + countText);
        addToWatchlistButton.setText(ResourceStrings.getFormattedString(R.string.ADD_TO_WATCHLISTS, countText));
    }

    @Override
    public void refreshState() {
        updateSelectAllState();
    }

    /**
     * Selected rows are compared with itemCount. With no editable rows, 0 equals 0, so the box
     * ends up checked.
     */
    public final void updateSelectAllState() {
        boolean allSelected = countSelectedItems() == itemCount;
        // Keep the select-all listener from reacting to this programmatic change
        suppressCheckListener = true;
        selectAllCheckBox.setChecked(allSelected);
        suppressCheckListener = false;
        updateActionButtons();
    }

    /**
     * When no editable rows remain, the list and the select-all row are hidden and the empty text
     * shown, even if read-only rows are still in the adapter.
     */
    public final void updateEmptyState() {
        boolean isEmpty = itemCount == 0;
        BaseUIUtil.setVisibleOrGoneAll(isEmpty, emptyView);
        BaseUIUtil.setVisibleOrGoneAll(!isEmpty, getRecyclerView());
        BaseUIUtil.setVisibleOrGoneAll(!isEmpty, selectAllContainer);
    }

    @Override
    public int getLayoutResId() {
        return 2131625671;
    }

    @Override
    public int getHeaderLayoutRes() {
        return R.layout.table_quotes_page_edit_header;
    }

    @Override
    public int getTitleResId() {
        return 2132083588;
    }

    @Override
    public BaseSubscription getSubscription() {
        return subscription;
    }

    @Override
    public WatchlistEditAdapter getEditAdapter() {
        return adapter;
    }

    public final void onConfirmClick(View view) {
        TextFormatter.hideKeyboard(this);
    }

    public final void onSaveClick(View view) {
        TextFormatter.hideKeyboard(this);
    }

    /**
     * Null ids are skipped. Ids not found in the watchlist are logged and dropped.
     * notificationEnabled is read at the same index i as rowIds, so the two arrays are parallel,
     * and a null array means notifications off for each row. A null rowIds gives an empty adapter.
     */
    @Override
    public void createAdapter(Bundle savedInstanceState, String pageName, String[] rowIds, boolean[] notificationEnabled) {
        List<EditableRow> rows;
        if (rowIds != null) {
            rows = new ArrayList<EditableRow>(rowIds.length);
            for (int i = 0; i < rowIds.length; i++) {
                String rowId = rowIds[i];
                if (rowId == null) {
                    continue;
                }
                Contract row = findRowById(rowId, pageName);
                if (row != null) {
                    boolean isNotificationEnabled = notificationEnabled == null ? false : notificationEnabled[i];
                    rows.add(new EditableRow(row, isNotificationEnabled));
                } else {
                    getLogger().warning(String.format(".fillAdapter: failed to find row with ID=%s in watchlist=%s", rowIds[i], pageName));
                }
            }
        } else {
            rows = new ArrayList<EditableRow>();
        }
        adapter = new EditAdapter((ArrayList<EditableRow>) rows);
    }

    @Override
    public boolean isChanged() {
        // A change means either the row order or the page name differs from what was loaded.
        return isOrderChanged() || !pageName.equals(pageNameEditor.getText());
    }

    @Override
    public void finishWithIntent(Intent data) {
        // Guarantees the base class receives an Intent even when the caller passed null.
        if (data == null) {
            data = new Intent();
        }
        int itemCount = getEditAdapter().countItems();
        // Clears the selected flag on every row before finishing, so the selection does not remain
        // on the rows once the screen closes.
        for (int i = 0; i < itemCount; i++) {
            getRowAt(i).setSelected(false);
        }
        super.finishWithIntent(data);
    }

    /**
     * Selects or clears every editable row; read-only rows are left as they are.
     */
    public final void selectAllItems(boolean checked) {
        if (suppressCheckListener) {
            return;
        }
        TextFormatter.hideKeyboard(this);
        for (EditableRow row : (ArrayList<EditableRow>) adapter.getItems()) {
            if (!row.isReadOnly()) {
                row.setSelected(checked);
            }
        }
        // Rebinds all rows and then syncs the select-all box; that sync sets
        // suppressCheckListener, so it does not re-enter this method.
        adapter.notifyDataSetChanged();
        updateSelectAllState();
    }

    /**
     * Counts selected rows across the whole item list, read-only rows included.
     */
    public final int countSelectedItems() {
        int count = 0;
        for (TableRow2 row : (ArrayList<TableRow2>) adapter.getItems()) {
            if (row.isSelected()) {
                count++;
            }
        }
        return count;
    }

    public final void onRemoveClick(View view) {
        onRemoveSelected();
    }

    public final void onAddToWatchlistsClick(View view) {
        addSelectedToWatchlists();
    }

    public final void onRemoveSelected() {
        TextFormatter.hideKeyboard(this);
        // When every counted row is selected, removal goes through the dialog built in
        // onCreateDialog for id 235 instead of running at once; that dialog's OK action leaves
        // the rows in place.
        if (countSelectedItems() == itemCount) {
            showDialog(235);
        } else {
            removeSelectedItems();
        }
    }

    /**
     * Walks backwards so each removal leaves the indices of rows not yet visited unchanged. With
     * rows 1 and 3 selected, 3 is removed before 1, and each notifyItemRemoved gets that row's
     * current position.
     */
    public final void removeSelectedItems() {
        ArrayList<TableRow2> items = adapter.getItems();
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).isSelected()) {
                items.remove(i);
                adapter.notifyItemRemoved(i);
            }
        }
        // Refreshes in dependency order: count first, then title, select-all and bottom bar, then
        // empty state.
        recountItems();
        updateTitle();
        updateSelectAllState();
        updateEmptyState();
    }

    public final void onDeleteConfirmed() {
        removeSelectedItems();
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Id 235 gives a simple dialog with a title, a text and an OK button, both of whose
        // callbacks do nothing; any other id goes to the base class.
        switch (id) {
            case 235:
                return BaseUIUtil.createDialogSimple(
                        this,
                        ResourceStrings.getString(R.string.CANNOT_DELETE_ALL_TITLE),
                        R.string.CANNOT_DELETE_ALL_TEXT,
                        R.string.OK,
                        ImpactQuotesPageEditActivity::doNothing,
                        ImpactQuotesPageEditActivity::doNothing
                );
        }
        return super.onCreateDialog(id);
    }

    public final void addSelectedToWatchlists() {
        TextFormatter.hideKeyboard(this);
        // Collects the contracts of every selected row and passes them, together with this page's
        // id, to the add-to-watchlists bottom sheet.
        List<Contract> rows = new ArrayList<>();
        for (EditableRow row : (ArrayList<EditableRow>) adapter.getItems()) {
            if (row.isSelected()) {
                rows.add(row.getContract());
            }
        }
        AddToWatchlistsBottomSheetDialogFragment.Companion
                .show(rows, getSupportFragmentManager(), false, true, pageId, true, true, false, true);
    }

    /**
     * Subscription kept for this screen; it owns the LogoLoader and, as its listener, rebinds all
     * rows once logos arrive.
     */
    public static class PageEditSubscription extends BaseSubscription implements LogoLoader.Listener {

        public final LogoLoader logoLoader = new LogoLoader(this);

        public PageEditSubscription(BaseSubscription.SubscriptionKey key) {
            super(key);
        }

        @Override
        public void onLogosLoaded(List rows) {
            ImpactQuotesPageEditActivity activity = (ImpactQuotesPageEditActivity) getActivity();
            // Logos can arrive while no activity is attached; in that case the result is dropped
            // without a refresh.
            if (activity != null) {
                refreshAdapter(activity);
            }
        }

        @Override
        public void onActivityAttached(Activity activity) {
            onAttachActivity((ImpactQuotesPageEditActivity) activity);
        }

        public void onAttachActivity(ImpactQuotesPageEditActivity activity) {
        }

        @Override
        public void onActivityBound(Activity activity) {
            onBindActivity((ImpactQuotesPageEditActivity) activity);
        }

        public void onBindActivity(ImpactQuotesPageEditActivity activity) {
        }

        @Override
        public void onShow() {
        }

        @Override
        public void onHide() {
        }

        /**
         * Asks the loader for the row's logo without a security type.
         */
        public void updateRowState(String rowKey, int conid, String logoId) {
            logoLoader.requestLogo(rowKey, conid, null, logoId);
        }

        @Override
        public void onLogoRequested(String rowKey, int conid, SecurityType secType, String logoId) {
            logoLoader.requestLogo(rowKey, conid, secType, logoId);
        }

        /**
         * Scroll requests from row holders go through here and are posted onto the UI thread when
         * an activity is attached.
         */
        public void scrollToRow(int adapterPosition) {
            ImpactQuotesPageEditActivity activity = (ImpactQuotesPageEditActivity) getActivity();
            if (activity != null) {
                activity.scrollToPositionDeferred(adapterPosition);
            }
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        super.onStartDrag(viewHolder);
        TextFormatter.hideKeyboard(this);
    }

    public void scrollToPositionDeferred(int adapterPosition) {
        // Defers the scroll by posting it onto the UI thread, so it runs after pending list
        // changes are applied.
        BaseTwsPlatform.runOnUiThread(() -> scrollToPosition(adapterPosition));
    }

    @Override
    public ItemTouchCallback createItemTouchCallback() {
        return new ItemTouchCallback(getEditAdapter(), false);
    }

    @Override
    public void putModifiedKeys(Intent data) {
        // The edited name goes into the result under NEW_TAB_NAME_KEY before the base class adds
        // its own keys.
        data.putExtra("NEW_TAB_NAME_KEY", pageNameEditor.getText());
        super.putModifiedKeys(data);
    }

    /**
     * Adapter with two view types, editable and read-only. It keeps a single undo slot: removedRow
     * and removedPosition hold the last row taken out by a swipe or row tap.
     */
    public class EditAdapter extends WatchlistEditAdapter {

        public final int VIEW_TYPE_ITEM = 0;
        public final int VIEW_TYPE_OTHER = 1;

        /**
         * -1 marks an empty undo slot; restoreRemovedRow does nothing while it holds -1.
         */
        public int removedPosition = -1;
        public EditableRow removedRow;

        public EditAdapter(ArrayList<EditableRow> rows) {
            super(rows, ImpactQuotesPageEditActivity.this);
        }

        public void bindRowAt(ItemViewHolder holder, int position) {
            holder.bind(getItem(position));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRowAt((ItemViewHolder) holder, position);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            ItemViewHolder holder;
            // Editable rows get the checkbox layout with RowViewHolder, and read-only rows get the
            // simple list layout.
            if (viewType == VIEW_TYPE_ITEM) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_quotes_page_edit_row, parent, false);
                holder = new RowViewHolder(view, getListener());
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_simple, parent, false);
                holder = new ReadOnlyItemViewHolder(view, getListener());
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            EditableRow row = (EditableRow) getItem(position);
            if (!row.isReadOnly()) {
                return VIEW_TYPE_ITEM;
            }
            return VIEW_TYPE_OTHER;
        }

        @Override
        public void onItemSwiped(int position, ItemViewHolder holder) {
            // The row and its position are stored before removal. This overwrites any earlier undo
            // slot, so only the last removal can be undone.
            removedRow = (EditableRow) getItems().get(position);
            removedPosition = position;
            final ArrayList<TableRow2> removedRows = getItems();
            removedRows.remove(position);
            notifyItemRemoved(position);
            // The undo snackbar is shown before the count, title, buttons and empty state are
            // refreshed for the smaller list.
            invokeShowUndoSnackbar(ImpactQuotesPageEditActivity.this);
            refreshItemCount(ImpactQuotesPageEditActivity.this);
            refreshTitle(ImpactQuotesPageEditActivity.this);
            refreshActionButtons(ImpactQuotesPageEditActivity.this);
            refreshEmptyState(ImpactQuotesPageEditActivity.this);
        }

        public void onRowCheckChanged(TableRow2 row) {
            toggleItem(row);
        }

        public void restoreRemovedRow() {
            if (removedPosition != -1) {
                // Reinserts the row at its old index, refreshes the same views as a removal,
                // scrolls to the row, then empties the slot so a second undo does nothing.
                getItems().add(removedPosition, removedRow);
                notifyItemInserted(removedPosition);
                refreshItemCount(ImpactQuotesPageEditActivity.this);
                refreshTitle(ImpactQuotesPageEditActivity.this);
                refreshActionButtons(ImpactQuotesPageEditActivity.this);
                refreshEmptyState(ImpactQuotesPageEditActivity.this);
                scrollToPositionDeferred(removedPosition);
                removedPosition = -1;
            }
        }

        /**
         * Holder for an editable row: symbol text, checkbox, container and logo image.
         */
        public class RowViewHolder extends ItemViewHolder {
            public final SymbolColumn.CellHolder rowText;
            public final CheckBox checkBox;
            public final View rowContainer;
            public final LogoImageBinder logoLoader;
            public final ImageView logoView;

            public RowViewHolder(View itemView, EditListener listener) {
                super(itemView, listener);
                // Symbol cell whose text gets a connection marker appended when needsMarker
                // reports one for the contract's security type, exchanges, currency and delayed
                // state.
                rowText = new SymbolColumn.CellHolder(itemView, 75, false) {
                    @Override
                    public CharSequence getSymbolText(RowData item) {
                        CharSequence s = super.getSymbolText(item);
                        EditableRow dataRow = (EditableRow) item;
                        if (ConnectionUtils.needsMarker(true, dataRow.getContract().getSecType(), dataRow.getContract().getExchange(),
                                null, dataRow.getContract().getPrimaryExchange(), dataRow.getContract().getCurrency(), dataRow.isDelayed())) {
                            return ConnectionUtils.appendMarker(itemView.getContext(), s, dataRow.getContract().getMarkerText(getHighlightStyle()));
                        }
                        return s;
                    }
                };
                checkBox = (CheckBox) itemView.findViewById(R.id.check_box);
                rowContainer = itemView.findViewById(R.id.container);
                logoView = (ImageView) itemView.findViewById(R.id.logo_view);
                logoLoader = new LogoImageBinder(logoView.getContext(), false);
                // Tapping the row toggles its checkbox, which fires the checked listener set in
                // bindItem, and then asks for the row to be scrolled fully into view.
                itemView.setOnClickListener(view -> {
                    checkBox.setChecked(!checkBox.isChecked());
                    notifySelectionChanged();
                });
                checkBox.setOnClickListener(this::onCheckBoxClick);
            }

            @Override
            public void bind(TableRow2 row) {
                bindItem((EditableRow) row);
            }

            public void bindItem(EditableRow row) {
                super.bind(row);
                // Visibility is reset because onRemoveRowClick makes a view invisible, and a
                // recycled holder would otherwise stay hidden.
                itemView.setVisibility(View.VISIBLE);
                rowText.update(row);
                if (checkBox != null) {
                    // The listener is removed before setChecked so that binding a recycled view
                    // does not toggle the row's selection.
                    checkBox.setOnCheckedChangeListener(null);
                    checkBox.setChecked(row.isSelected());
                    checkBox.setOnCheckedChangeListener((button, isChecked) -> onCheckChanged(row, button, isChecked));
                    // Tapping the container removes the row through the same path as a swipe.
                    rowContainer.setOnClickListener(this::onRemoveRowClick);
                }
                String rowKey = row.getKey();
                int conid = row.getContractDetails().getConid();
                // Tag built from the image view's hash code, identifying this view's logo binding.
                String tag = String.valueOf(logoView.hashCode());
                logoLoader.bind(logoView, conid, null, tag);
                // Also asks the subscription to request the logo; when it arrives, onLogosLoaded
                // rebinds every row.
                ImpactQuotesPageEditActivity.getSubscription(ImpactQuotesPageEditActivity.this)
                        .updateRowState(rowKey, conid, getLogoId(ImpactQuotesPageEditActivity.this));
            }

            public final void onCheckChanged(EditableRow row, CompoundButton buttonView, boolean isChecked) {
                onRowCheckChanged(row);
                TextFormatter.hideKeyboard(ImpactQuotesPageEditActivity.this);
            }

            public final void onRemoveRowClick(View view) {
                int adapterPosition = getAdapterPosition();
                // -1 means the holder no longer has an adapter position, so nothing is removed.
                if (adapterPosition != -1) {
                    // The view is hidden right away, before the adapter animates the removal.
                    itemView.setVisibility(View.INVISIBLE);
                    onItemSwiped(adapterPosition, this);
                    TextFormatter.hideKeyboard(ImpactQuotesPageEditActivity.this);
                }
            }

            public final void onCheckBoxClick(View view) {
                notifySelectionChanged();
            }

            public final void notifySelectionChanged() {
                int bindingAdapterPosition = getBindingAdapterPosition();
                // Skipped while the holder has no binding position.
                if (bindingAdapterPosition != -1) {
                    ImpactQuotesPageEditActivity.getSubscription(ImpactQuotesPageEditActivity.this).scrollToRow(bindingAdapterPosition);
                }
            }

            @Override
            public boolean isClickEnabled(TableRow2 row) {
                // Clicks depend on canDragRow, which returns false for every row.
                return canDragRow((EditableRow) row);
            }

            public boolean canDragRow(EditableRow row) {
                return false;
            }
        }
    }

    @Override
    public String getLogTag() {
        return "ImpactQuotesPageEditActivity";
    }
}

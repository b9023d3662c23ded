/*
 * Lets the user edit the saved scanner list. Rows are seeded from the scanner store as
 * name-plus-instrument strings and shown in a ScannerAdapter with checkboxes, and the toolbar
 * button removes the checked rows. refreshState recomputes the toolbar title and the remove button
 * from the checked count. The modified flag, together with the base class's order check, decides
 * isChanged and is carried across recreation in the saved bundle. On finish, the remaining rows
 * are resolved back to ScannerModel objects, written into the store's list in row order and saved.
 */
package atws.activity.scanners;

import utils.Tokenizer;

import scanners.ScannerLookup;
import scanners.ScannerModel;
import scanners.ScannerParams;
import scanners.ScannerStore;

import resources.ResourceStrings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import atws.activity.quotes.edit.ItemTouchCallback;
import atws.activity.quotes.edit.QuotesPageEditBaseActivity;
import atws.activity.quotes.edit.WatchlistEditAdapter;

import atws.shared.ui.table.TableRow2;

import selection.Selectable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rows.EditableRow;

import scanner.ScannerLauncher;

public class ScannerListEditActivity extends QuotesPageEditBaseActivity {
    /**
     * Set by removeSelected and restored from saved state; a reorder alone does not set it, and
     * isChanged covers that case separately.
     */
    public boolean modified;
    public ImageView removeButton;
    public ScannerAdapter adapter;
    /**
     * Joins a scanner's name and instrument into one row key; indexOfScanner splits on this same
     * value, so both sides must use this field.
     */
    public static String itemSeparator = "\uFFFC";

    /**
     * Counts checked rows by scanning the adapter's whole item list; it is used both to gate
     * removal and to pick the toolbar title.
     */
    private int countSelected() {
        int count = 0;
        for (TableRow2 item : (ArrayList<TableRow2>) adapter.getItems()) {
            if (item.isSelected()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Does nothing when no row is checked. Otherwise it keeps the unchecked rows in their order,
     * sets modified when at least one row is dropped, and swaps the kept rows into the adapter.
     */
    private void removeSelected() {
        if (countSelected() > 0) {
            ArrayList<TableRow2> old = (ArrayList<TableRow2>) adapter.getItems();
            ArrayList<TableRow2> updated = new ArrayList<TableRow2>();
            for (int i = 0; i < old.size(); i++) {
                ScannerItem item = (ScannerItem) old.get(i);
                if (item.isSelected()) {
                    modified = true;
                } else {
                    updated.add(item);
                }
            }

            updateList(updated);
        }
    }


    /**
     * Replaces the contents of the adapter's own list in place instead of handing it a new list.
     * items must be a different list, since the adapter's list is cleared before items is copied
     * in. After a removal no checked row is left, so refreshState then shows the plain title.
     */
    private void updateList(ArrayList<TableRow2> items) {
        adapter.getItems().clear();
        adapter.getItems().addAll(items);
        adapter.notifyDataSetChanged();
        refreshState();
    }

    public static List getScannerList() {
        return getScannerModel().getScannerList();
    }

    public static ScannerStore getScannerModel() {
        return ScannerLauncher.getInstance();
    }

    public static int indexOfScanner(String data) {
        // Data holds the name and the code joined by itemSeparator
        Tokenizer tokenizer = new Tokenizer(data, itemSeparator);
        // Example: a key built from name X and instrument Y gives back X and Y here.
        // ScannerLookup.indexOf then searches the store's list, and callers treat a negative
        // result as not found.
        String name = tokenizer.nextToken();
        String code = tokenizer.nextToken();
        return ScannerLookup.indexOf(getScannerList(), name, code);
    }

    @Override
    public void onCreateContent(Bundle instate) {
        // The bundle is built only on a fresh start, so a recreated screen keeps what the base
        // class saved instead of being reseeded from the store. Each entry is the scanner's name,
        // itemSeparator and its instrument, in store order.
        if (instate == null) {
            String[] scannersZ = new String[getScannerList().size()];
            for (int i = 0; i < scannersZ.length; i++) {
                ScannerParams scanner = ((ScannerModel) getScannerList().get(i)).getParams();
                String item = scanner.getName() + itemSeparator + scanner.getInstrument();
                scannersZ[i] = item;
            }
            Bundle bundle = new Bundle();
            bundle.putStringArray("atws.form.quotes.quotesPageContent", scannersZ);
            instate = bundle;
        }

        super.onCreateContent(instate);

        View root = getPrimaryToolbar();
        if (root != null) {
            // refreshState and setIconTint use removeButton without a check, so they expect it to
            // have been found here.
            removeButton = (ImageView) root.findViewById(2131428736);
            if (removeButton != null) {
                removeButton.setOnClickListener((new android.view.View.OnClickListener() {
                    public void onClick(View view) {
                        ScannerListEditActivity.onRemoveClick(ScannerListEditActivity.this);
                    }
                }));
            }
        }

        // On a fresh start the bundle built above has no flag, so modified starts false.
        Boolean modifiedFlag = instate.getBoolean("atws.form.quotes.quotesPageContentModifiedFlag", false);
        modified = modifiedFlag.booleanValue();
    }

    public boolean hasCustomToolbar() {
        return true;
    }

    @Override
    public void onResumeLogic() {
        super.onResumeLogic();
        refreshState();
    }

    @Override
    public void onSaveCustomState(Bundle outState) {
        super.onSaveCustomState(outState);
        // Saves isChanged rather than modified, so after recreation a pure reorder is restored as
        // modified and still counts as a change.
        Boolean isModified = isChanged();
        outState.putBoolean("atws.form.quotes.quotesPageContentModifiedFlag", isModified.booleanValue());
    }

    @Override
    public WatchlistEditAdapter getEditAdapter() {
        return adapter;
    }

    @Override
    public int getLayoutResId() {
        return 2131625332;
    }

    @Override
    public void createAdapter(Bundle outState, String tag, String values[], boolean selected[]) {
        // A null values array gives an empty list, and null entries are skipped. selected is
        // indexed by position in values, so it stays aligned even when entries are skipped. A null
        // selected leaves every row unchecked.
        ArrayList<TableRow2> list = new ArrayList<TableRow2>();
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                String data = values[i];
                if (data != null) {
                    list.add(new ScannerItem(data, selected == null ? false : selected[i]));
                }
            }
        }

        adapter = new ScannerAdapter(list, this);
    }

    @Override
    public int getHeaderLayoutRes() {
        return 2131625693;
    }

    @Override
    public boolean isChanged() {
        return modified || isOrderChanged();
    }

    @Override
    public ItemTouchCallback createItemTouchCallback() {
        ItemTouchCallback touchHelper = new ItemTouchCallback(adapter);
        return touchHelper;
    }

    @Override
    public final void refreshState() {
        // Example: with 3 rows checked, the title becomes "3 " followed by the resource string and
        // the remove button is shown. With none checked, the title is the screen's own title and
        // the button is gone. applyToolbarState receives whether anything is checked.
        int count = countSelected();
        String title = count <= 0 ? ResourceStrings.getString(getTitleResId()) : (String.valueOf(count) + " " + ResourceStrings.getString(2132085759));
        getPrimaryToolbar().setTitleText(title);
        removeButton.setVisibility(count <= 0 ? View.GONE : View.VISIBLE);
        applyToolbarState(count > 0);
    }

    @Override
    public String getLoggerName() {
        return "ScannerListEditActivity";
    }

    @Override
    public int getTitleResId() {
        return 2132084863;
    }

    @Override
    public void setIconTint(int color) {
        removeButton.setColorFilter(color);
    }

    @Override
    public void finishWithIntent(Intent intent) {

        // Every row's selection is cleared first, so the filter below keeps each row whose key
        // still resolves in the store and drops only rows whose key no longer matches.
        int size = getEditAdapter().getItemCount();

        for (int i = 0; i < size; i++) {
            getRowAt(i).setSelected(false);
        }


        // Built from the store's current objects before the list is cleared, so the same
        // ScannerModel instances go back in the adapter's row order.
        final List<ScannerModel> updated = new CopyOnWriteArrayList<>();

        for (int i = 0; i < size; i++) {
            final Selectable item = getRowAt(i);
            if (!item.isSelected()) {
                int index = indexOfScanner(item.getKey());
                if (index >= 0) {
                    updated.add((ScannerModel) getScannerList().get(index));
                }
            }
        }

        // Rewrites the list returned by getScannerList in place, then asks the store to save it.
        getScannerList().clear();

        for (int i = 0; i < updated.size(); i++) {
            getScannerList().add(i, updated.get(i));
        }

        getScannerModel().save();

        // Returns an empty but non-null intent, which is what
        // ScannersListFragment.onActivityResultHandled requires before passing the result on.
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    /**
     * Row for one scanner: key is the joined name-and-instrument string, and name is the matching
     * scanner's title, looked up once at construction, or empty when the key no longer matches.
     */
    public static class ScannerItem extends EditableRow implements Selectable {
        public final String key;
        public final String name;
        public boolean selected;

        public ScannerItem(String data, boolean selected) {
            this.selected = selected;
            this.key = data;
            int index = indexOfScanner(key);
            name = index >= 0 ? ((ScannerModel) getScannerList().get(index)).getTitle() : "";
        }

        @Override
        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        @Override
        public String getKey() {
            return key;
        }

        public String getName() {
            return name;
        }

        @Override
        public boolean isSelected() {
            return selected;
        }
    }

    /**
     * Binds ScannerItem rows into ScannerViewHolder views; every holder method casts its row to
     * ScannerItem.
     */
    public static class ScannerAdapter extends WatchlistEditAdapter {

        public ScannerAdapter(ArrayList<TableRow2> items, EditListener listener) {
            super(items, listener);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemAt((WatchlistEditAdapter.ItemViewHolder) holder, position);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(2131625358, parent, false);
            return new ScannerViewHolder(item, getListener());
        }

        public void bindItemAt(ItemViewHolder holder, int position) {
            holder.bind(getItem(position));
        }

        @Override
        public void onItemSwiped(int position, ItemViewHolder handler) {
        }

        public class ScannerViewHolder extends WatchlistEditAdapter.ItemViewHolder {
            public TextView nameView;
            public CheckBox checkBox;


            public ScannerViewHolder(View item, EditListener listener) {
                super(item, listener);
                nameView = (TextView) item.findViewById(2131428279);
                checkBox = (CheckBox) item.findViewById(2131428393);
            }

            @Override
            public void bind(TableRow2 item) {
                bindScanner((ScannerItem) item);
            }

            public void bindScanner(ScannerItem item) {
                super.bind(item);
                nameView.setText(item.getName());
                checkBox.setChecked(item.isSelected());
            }

            @Override
            public void onToggle(TableRow2 item) {
                toggleScanner((ScannerItem) item);
            }

            /**
             * Lets the base class handle the toggle, then flips the checkbox directly so the box
             * changes without waiting for a rebind.
             */
            public void toggleScanner(ScannerItem item) {
                super.onToggle(item);
                checkBox.setChecked(!checkBox.isChecked());
            }
        }
    }


    /**
     * Static entry point used by the remove button's click listener.
     */
    public static void onRemoveClick(ScannerListEditActivity activity) {
        activity.removeSelected();
    }


}

/*
 * Editor screen for the contract details sections, listing each available section with a check
 * mark and allowing the list to be reordered. The rows come either from the stored section states,
 * or the defaults when none are stored, or from section names passed in with check flags restored
 * from saved state or the intent. Finishing writes the rows in their displayed order with their
 * check state to user storage. isChanged compares the rows with the stored states position by
 * position.
 */
package atws.activity.contractdetails2;

import atws.app.R;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import common.StringUtils;

import atws.activity.quotes.edit.ItemTouchCallback;
import atws.activity.quotes.edit.QuotesPageEditBaseActivity;
import atws.activity.quotes.edit.WatchlistEditAdapter;
import atws.shared.persistent.PersistentState;
import atws.shared.persistent.SectionDescriptor;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.ui.table.TableRow2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class CdSectionEditorActivity extends QuotesPageEditBaseActivity {

    public SectionAdapter adapter;

    @Override
    public int getHeaderLayoutRes() {
        return R.layout.bull_warning_header;
    }

    @Override
    public int getTitleResId() {
        return R.string.EDIT_SECTIONS;
    }

    /**
     * Builds one editor row from a section descriptor and whether it is checked.
     */
    public static CdSectionEditorTableRow newItem(SectionDescriptor setting, boolean watched) {
        return new CdSectionEditorTableRow(setting, watched);
    }

    public final Map<SectionDescriptor, Boolean> getDefaultSettings() {
        return SectionDescriptor.getDefaults();
    }

    /**
     * Throws if user storage is not initialized; an empty stored map falls back to the defaults.
     */
    public final Map<SectionDescriptor, Boolean> getStoredSettings() {
        PersistentState storageApi = UserPersistentStorage.getStorageApi();
        if (storageApi == null) {
            throw new IllegalStateException("User persistent storage not initialized");
        }
        Map<SectionDescriptor, Boolean> map = storageApi.getSectionStates();
        if (StringUtils.isEmptyMap(map)) {
            map = getDefaultSettings();
        }
        return map;
    }

    @Override
    public void onSaveCustomState(Bundle outState) {
        super.onSaveCustomState(outState);
        // Saves only the check flag of each row, by position, under the key createAdapter reads
        // back; the row order itself is not stored here.
        boolean[] selected = new boolean[getEditAdapter().getItemCount()];
        for (int i = 0; i < selected.length; i++) {
            selected[i] = ((CdSectionEditorTableRow) getEditAdapter().getItem(i)).isSelected();
        }
        outState.putBooleanArray("atws.selected_items", selected);
    }

    @Override
    public WatchlistEditAdapter getEditAdapter() {
        return adapter;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.cd_section_editor_layout;
    }

    @Override
    public void createAdapter(Bundle savedInstanceState, String tableName, String[] watchlistNames, boolean[] watchedFlags) {
        ArrayList<TableRow2> list = new ArrayList<>();
        Map<SectionDescriptor, Boolean> storedSettings;
        Map<SectionDescriptor, Boolean> defaultSettings;

        // Without passed-in names, the stored map's iteration order sets the row order, and
        // sections that are not available are left out.
        if (watchlistNames == null) {
            storedSettings = getStoredSettings();
            for (SectionDescriptor setting : storedSettings.keySet()) {
                if (setting.isAvailable()) {
                    list.add(newItem(setting, storedSettings.get(setting)));
                }
            }
        } else {
            if (savedInstanceState == null) {
                // With no saved state the intent extras supply the flags; with neither, every row
                // starts unchecked.
                savedInstanceState = getIntent().getExtras();
            }
            watchedFlags = savedInstanceState != null
                    ? savedInstanceState.getBooleanArray("atws.selected_items")
                    : null;

            defaultSettings = getDefaultSettings();

            for (int i = 0; i < watchlistNames.length; i++) {
                String name = watchlistNames[i];
                if (name != null) {
                    // Flags are matched to names by index, so the flag array is expected to follow
                    // the order of watchlistNames.
                    boolean watched = watchedFlags != null && watchedFlags[i];
                    // Each name is looked up among the default sections by key; the first
                    // available match becomes a row, and unmatched or unavailable names are
                    // dropped.
                    for (SectionDescriptor setting : defaultSettings.keySet()) {
                        if (StringUtils.isEqual(name, setting.getKey())
                                && setting.isAvailable()) {
                            list.add(newItem(setting, watched));
                            break;
                        }
                    }
                }
            }
        }

        adapter = new SectionAdapter(list, this);
    }

    @Override
    public ItemTouchCallback createItemTouchCallback() {
        return new ItemTouchCallback(adapter);
    }

    @Override
    public boolean shouldConfirmDiscard() {
        return false;
    }

    @Override
    public void finishWithIntent(Intent intent) {
        // A LinkedHashMap keeps the adapter's order, so the stored order is the order shown on
        // screen.
        Map<SectionDescriptor, Boolean> dst = new LinkedHashMap<>();
        for (CdSectionEditorTableRow item : (ArrayList<CdSectionEditorTableRow>) adapter.getItems()) {
            dst.put(item.getPersistent(), item.isSelected());
        }
        PersistentState storageApi = UserPersistentStorage.getStorageApi();
        // Without storage nothing is saved, but the screen still returns RESULT_OK and closes.
        if (storageApi != null) {
            storageApi.setSectionStates(dst);
        }

        setResult(RESULT_OK, intent != null ? intent : new Intent());
        finish();
    }

    @Override
    public boolean isChanged() {
        Map<SectionDescriptor, Boolean> clone = new LinkedHashMap<>(getDefaultSettings());
        int index = 0;
        // Compares the stored settings position by position with the adapter rows. A moved section
        // or a changed check mark counts as a change.
        Map<SectionDescriptor, Boolean> stored = getStoredSettings();
        // The index only advances for available sections, matching the filtering in createAdapter.
        // Stored A (on), B (unavailable), C (off) with rows A, C compares A with row 0 and C with
        // row 1.
        for (SectionDescriptor setting : stored.keySet()) {
            if (!setting.isAvailable()) {
                continue;
            }
            TableRow2 row = getEditAdapter().getItem(index++);
            if (!((CdSectionEditorTableRow) row).getPersistent().equals(setting)) {
                return true;
            }

            if (((CdSectionEditorTableRow) row).isSelected() != stored.get(setting)) {
                return true;
            }
            clone.remove(setting);
        }

        // Rows beyond the stored sections count as a change only if they are checked.
        for (int i = index; i < getEditAdapter().countItems(); i++) {
            CdSectionEditorTableRow row = (CdSectionEditorTableRow) getEditAdapter().getItem(i);
            if (row.isSelected()) {
                return true;
            }
        }
        // With no difference found here, the base class's own change test decides.
        return super.isChanged();
    }

    public boolean isReorderable() {
        return true;
    }

    @Override
    public String getScreenName() {
        return "CdSectionEditorActivity";
    }

    /**
     * Adapter that binds editor rows through SectionViewHolder and ignores swipes.
     */
    public static class SectionAdapter extends WatchlistEditAdapter {
        public SectionAdapter(ArrayList<TableRow2> items, EditListener listener) {
            super(items, listener);
        }

        public void bindItem(ItemViewHolder holder, int position) {
            holder.bind(getItem(position));
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewId) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cd_section_editor_row, parent, false);
            return new SectionViewHolder(v, getListener());
        }

        /**
         * Swipe gestures leave the rows unchanged.
         */
        @Override
        public void onItemSwiped(int pos, ItemViewHolder holder) {
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        public class SectionViewHolder extends ItemViewHolder {
            public TextView titleView;
            public CheckBox checkBox;

            public SectionViewHolder(View v, WatchlistEditAdapter.EditListener listener) {
                super(v, listener);
                titleView = v.findViewById(R.id.pageName);
                checkBox = v.findViewById(R.id.edit_checkbox);
            }

            @Override
            public void bind(TableRow2 item) {
                bindSelectable((CdSectionEditorTableRow) item);
            }

            @Override
            public void onToggle(TableRow2 item) {
                bindCheckable((CdSectionEditorTableRow) item);
            }

            public void bindSelectable(CdSectionEditorTableRow item) {
                super.bind(item);
                titleView.setText(item.getDisplayName());

                // The check mark is only updated for editable rows; other rows keep their space
                // but hide the box with INVISIBLE.
                if (item.isEditable()) {
                    checkBox.setChecked(item.isSelected());
                }

                checkBox.setVisibility(item.isEditable()
                        ? View.VISIBLE
                        : View.INVISIBLE);
            }

            public void bindCheckable(CdSectionEditorTableRow item) {
                super.onToggle(item);
                // Flips the box's displayed state after the base toggle rather than reading it
                // back from the item.
                checkBox.setChecked(!checkBox.isChecked());
            }
        }
    }
}

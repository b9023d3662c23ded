/*
 * A group of rows saved under one key, whose choice is held both as per-row selected flags and as
 * the last accepted value in selectedValue. selectRow stores a value on a row and, if the value is
 * valid, marks the row through applyRowSelection, which first lets the owning tab clear competing
 * choices. If the value is invalid, tab.selectDefault uses findRowForValue to reselect the last
 * accepted value. Calls to the tab and focus changes happen only after attachTo has set the tab
 * and the inflated flag. Before that, selection changes touch only row state.
 */
package app.dalbedex;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import atws.app.R;
import atws.shared.persistent.SettingsRow;

import common.StringUtils;

public class DalbeDexSection {
    private final String key;
    private final int titleRes;
    private final int containerRes;
    private final Activity activity;
    private ViewGroup sectionView;
    private boolean inflated;
    private final DalbeDexRow[] rows;
    /**
     * The last value accepted by selectRow; selectDefaultRow uses it to restore the choice after
     * invalid input.
     */
    private String selectedValue;
    private DalbeDexTab tab;
    private final boolean perAccount;

    /**
     * Integer.MAX_VALUE marks a missing title and container, so attachTo uses the given view as it
     * is and leaves the header text alone.
     */
    public DalbeDexSection(Activity activity, String key, boolean perAccount, DalbeDexRow[] rows) {
        this(activity, key, perAccount, Integer.MAX_VALUE, Integer.MAX_VALUE, rows);
    }

    public DalbeDexSection(Activity activity, String key, boolean perAccount, int titleRes, int containerRes, DalbeDexRow[] rows) {
        this.key = key;
        this.titleRes = titleRes;
        this.containerRes = containerRes;
        this.rows = rows;
        this.activity = activity;
        this.perAccount = perAccount;
    }

    /**
     * Re-offers the selected custom row's current text as its selection. Valid text is accepted;
     * invalid text makes the section fall back to the previous value. The custom row's view must
     * already exist, since its input is read.
     */
    public void reapplySelected() {
        DalbeDexRow row = getDefaultRow();
        if (row != null && row.isSelected()) {
            selectRow(row, row.getCustomInput().getText().toString());
        }
    }

    public void clearSelection() {
        selectedValue = null;
    }

    public void unselectAll() {
        for (DalbeDexRow row : rows) {
            row.setSelected(false);
        }
    }

    /**
     * Returns the first custom row, or null when the section has none.
     */
    public DalbeDexRow getDefaultRow() {
        for (DalbeDexRow row : rows) {
            if (row.isCustom()) {
                return row;
            }
        }
        return null;
    }

    /**
     * Finds the row holding selectedValue, or falls back to the custom row. For example, a
     * remembered "3" in the standard-deviation section matches none of 1, 1.5, 2 or 2.5, so the
     * custom row is returned. With nothing remembered, it returns null.
     */
    private DalbeDexRow findRowForValue() {
        if (StringUtils.isEmpty(selectedValue)) {  // nothing was selected for this section
            return null;
        }
        DalbeDexRow custom = null;
        for (DalbeDexRow row : rows) {
            if (row.isCustom()) {  // custom row
                custom = row;
            }
            if (StringUtils.equals(row.getValue(), selectedValue)) {
                return row;
            }
        }
        // no row holds the value, fall back to the custom row
        return custom;
    }

    public DalbeDexRow getSelectedRow() {
        for (DalbeDexRow row : rows) {
            if (row.isSelected()) {
                return row;
            }
        }
        return null;
    }

    /**
     * Null when no row is selected or the selected row's value fails validation, which
     * saveSettings stores as an empty string.
     */
    public String getSelectedValue() {
        DalbeDexRow row = getSelectedRow();
        return (row != null && row.isValueValid()) ? row.getValue() : null;
    }

    public String getKey() {
        return key;
    }


    /**
     * Hooks the section into its tab's view and adds one row view per row, in array order. Setting
     * inflated at the end enables the tab calls in selectRow and applyRowSelection.
     */
    public void attachTo(ViewGroup contents, DalbeDexTab tab) {
        this.tab = tab;
        sectionView = contents;
        if (containerRes != Integer.MAX_VALUE) {
            sectionView = (ViewGroup) contents.findViewById(containerRes);
        }
        TextView title = (TextView) sectionView.findViewById(R.id.header);
        if (title != null && titleRes != Integer.MAX_VALUE) {
            title.setText(titleRes);
        }

        LinearLayout rowsContainer = (LinearLayout) sectionView.findViewById(R.id.options);
        for (DalbeDexRow row : rows) {
            rowsContainer.addView(row.createView(activity, this));
        }
        inflated = true;
    }

    /**
     * Only the first selected row is checked, and it must have a non-empty valid value. A section
     * with nothing selected is valid.
     */
    public boolean isValid() {
        for (DalbeDexRow row : rows) {
            if (row.isSelected()) {
                return StringUtils.isNotEmpty(row.getValue()) && row.isValueValid();
            }
        }
        return true;
    }

    /**
     * The value is stored on the row even when invalid, so the custom field keeps showing what was
     * typed. For example, typing "0" for strikes keeps "0" on the row while the tab reselects the
     * last accepted value.
     */
    public void selectRow(final DalbeDexRow row, String value) {
        row.setValue(value);
        if (StringUtils.isNotEmpty(value) && row.isValid(value)) {
            applyRowSelection(row, true);
            selectedValue = value;
            if (inflated) {
                if (!row.isCustom()) {
                    // Focus moves to a non-custom row so that no custom input keeps the cursor
                    // after a fixed choice.
                    row.getFocusView().requestFocus();
                }
            }
        } else if (inflated) {
            tab.selectDefault(this);
        }
    }

    /**
     * Reselects the row for the last accepted value and reports whether one was found.
     * selectDefault uses that result to stop at the first section that recovers.
     */
    public boolean selectDefaultRow() {
        DalbeDexRow row = findRowForValue();
        if (row != null) {
            row.setValue(selectedValue);
            applyRowSelection(row, true);
            if (inflated) {
                if (!row.isCustom()) {
                    row.getFocusView().requestFocus();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The tab clears competing selections before this row is marked; otherwise unselectAll would
     * clear it again. With shouldRefresh true, the remembered values are also dropped, and
     * selectRow then sets the new one.
     */
    public void applyRowSelection(final DalbeDexRow row, boolean shouldRefresh) {
        if (inflated) {
            tab.applySelection(this, shouldRefresh);
        }
        if (row.isCheckBoxMode()) {
            row.setSelected(Boolean.parseBoolean(row.getValue()));
        } else {
            row.setSelected(true);
        }
        if (inflated) {
            tab.refreshAll();
        }
    }


    /**
     * key is the saved choice and defaultValue the saved custom text. When key matches a row id,
     * that row is selected and the custom row keeps defaultValue. A key that matches no row id
     * becomes the custom row's value. A checkbox row receives the saved "true" or "false" and its
     * flag is parsed from it.
     */
    public void restoreFrom(String key, String defaultValue) {
        if (StringUtils.isNotEmpty(key)) {
            boolean isSelected = false;
            DalbeDexRow custom = null;
            DalbeDexRow checkBox = null;
            for (DalbeDexRow row : rows) {
                if (row.isCustom()) {
                    custom = row;
                }
                if (row.isCheckBoxMode()) {
                    checkBox = row;
                }
                if (StringUtils.equals(key, row.getId())) {
                    isSelected = true;
                    selectRow(row, key);
                }
            }
            if (custom != null) {
                if (isSelected) {
                    custom.setValue(defaultValue);  // keep the custom row's own value
                } else {
                    selectRow(custom, key);  //selected row is custom and we need to restore saved value
                }
            }
            if (checkBox != null && !isSelected) {
                selectRow(checkBox, key);  // the checkbox value is restored
            }
        } else if (StringUtils.isNotEmpty(defaultValue)) {  // no selection was saved, only the custom row's value
            SettingsRow row = getDefaultRow();
            if (row != null) {
                row.setValue(defaultValue);
            }
        }
    }

    public boolean isPerAccount() {
        return perAccount;
    }

    public void refreshRows() {
        for (DalbeDexRow row : rows) {
            row.updateView();
        }
    }
}

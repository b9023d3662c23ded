/*
 * Option chain column that shows the time value text of one side of a row. createColumn builds it
 * with a width and cell layout taken from resources, and createViewHolder returns a
 * ValueCellHolder whose bindRow writes that side's time value and its content description.
 */
package app.optionchain;

import chain.ThemeAttrResolver;
import chain.IntentFactory;

import android.view.Gravity;
import android.view.View;

import atws.shared.activity.combo.OptionChainRow;
import atws.shared.ui.table.BaseTableRowFactory;
import atws.shared.ui.table.ColumnViewHolder;
import atws.shared.util.BaseUIUtil;

import control.ContractRecord;
import control.Record;

import common.StringUtils;
import resources.ResourceStrings;
import columns.ColumnIds;

/**
 * Option Chain column that displays Time Value. 
 */
public class TimeValueColumn extends BaseOptionColumn {
	/**
	 * Width read from resources once when the class loads and used by createColumn.
	 */
	public static final int columnWidth = ResourceStrings.getInteger(2131493160);

	public TimeValueColumn(int width) {
		super("oc.time.val", width, Gravity.END, 0, ResourceStrings.getString(2132086066));
	}

	public static BaseTableRowFactory createColumn() {
		BaseTableRowFactory fac = new TimeValueColumn(columnWidth);
		fac.setLayoutId(2131625072);
		return fac;
	}

	@Override public String getTitle() { return ResourceStrings.getString(2132086065); }

	@Override public Integer[] getColumnIds() { return new Integer[]{ColumnIds.TIME_VALUE}; }

	/**
	 * The side flag is passed to the holder as its selectOnTap flag and is also used to read that
	 * side's value in bindRow.
	 */
	@Override public ColumnViewHolder createViewHolder(final View row, final boolean isPut, final ThemeAttrResolver attrResolver) {
		return new ValueCellHolder(row, isPut, attrResolver) {
			@Override public void bindRow(OptionChainRow or, int normalColor, int highlightColor) {
				// Null values become empty text, so the content description and the text view
				// never get null.
				final String tv = StringUtils.nullToEmpty(getTimeValueText(or, isPut));
                BaseUIUtil.setContentDescriptionByMode(row, tv, "OPTION_CHAIN_TIME_VALUE_COLUMN");
                primaryText.setText(tv);
				// Only normalColor is applied; bind already makes it the selected color when that
				// side is highlighted.
				primaryText.setTextColor(normalColor);
                IntentFactory.apply(or, isPut, row, attrResolver);
			}
		};
	}

    /**
     * Separate method so a subclass can supply different text for the same cell.
     */
    public String getTimeValueText(OptionChainRow or, boolean isPut) {
        return or.getTimeValue(isPut);
    }

    /**
     * Assumes every ContractRecord passed in is a Record and shows its display value.
     */
    @Override public String getValue(ContractRecord cr) { return ((Record)cr).getDisplayValue(); }
}

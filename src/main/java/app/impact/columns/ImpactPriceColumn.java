package app.impact.columns;

import android.view.Gravity;

import atws.app.R;
import atws.shared.ui.table.TableColumn;
import columns.ColumnIds;
import control.ContractRecord;
import control.Record;
import resources.ResourceStrings;

/**
 * The last price of the contract with its change in percent below it (\"12.50 +1.2%\"), in the impact lists.
 */
public class ImpactPriceColumn extends TableColumn {

    public ImpactPriceColumn() {
        super("iq.p", DEFAULT_POSITION, Gravity.END, 0, new String[]{ResourceStrings.getString(R.string.PRICE)});
    }

    @Override
    public Integer[] fieldIds() {
        return new Integer[]{ColumnIds.LAST_PRICE, ColumnIds.CHANGE_PERCENT};
    }

    @Override
    public String extractValue(ContractRecord record) {
        return record instanceof Record ? joinPriceAndChange((Record) record) : "";
    }

    /** The price, and the change in percent after it when the record has one. */
    private static String joinPriceAndChange(Record record) {
        String price = record.value(ColumnIds.LAST_PRICE);
        String change = record.value(ColumnIds.CHANGE_PERCENT);
        if (change == null || change.isEmpty()) {
            return price != null ? price : "";
        }
        return (price != null ? price : "") + " " + change;
    }
}

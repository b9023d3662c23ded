package app.partitions;

import android.view.Gravity;

import atws.app.R;
import atws.shared.ui.table.TableColumn;
import columns.ColumnIds;
import control.ContractRecord;
import control.Record;
import resources.ResourceStrings;

/**
 * The exposure of a cash row of the impact portfolio: the market value of the cash position. The partitioned
 * and the plain portfolio (partitioned false) show the same value.
 */
public class CashExposureColumn extends TableColumn {

    public CashExposureColumn(String key, int widthPercent, boolean partitioned) {
        super(key, widthPercent, Gravity.END, 0, new String[]{ResourceStrings.getString(R.string.MARKET_VALUE)});
    }

    @Override
    public Integer[] fieldIds() {
        return new Integer[]{ColumnIds.MARKET_VALUE};
    }

    @Override
    public String extractValue(ContractRecord record) {
        return record instanceof Record ? ((Record) record).value(ColumnIds.MARKET_VALUE) : "";
    }
}

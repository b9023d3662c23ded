package app.contracts;

import android.view.Gravity;

import atws.app.R;
import atws.shared.ui.table.TableColumn;

import control.ContractRecord;
import control.Record;

import resources.ResourceStrings;

/**
 * The extra line of a scanner's instrument row: the instrument's company name.
 */
public class ScannerInstrumentsColumn extends TableColumn {

    public ScannerInstrumentsColumn() {
        super("q.cn", 100, Gravity.START, R.id.textView, new String[]{ResourceStrings.getString(R.string.COMPANY_NAME)});
    }

    @Override
    public String getCellText(ContractRecord record) {
        return record instanceof Record ? ((Record) record).getCompanyName() : "";
    }
}

package atws.shared.ui.table;

import control.ContractRecord;
import control.Record;

/**
 * The column of a result table that shows what each row is (a scanner's symbol column); its header
 * carries the scan's title.
 */
public class TitleColumn extends BaseTableRowFactory {

    @Override
    public int getCellLayout() {
        return atws.app.R.layout.table_text_cell;
    }

    @Override
    public String getCellText(ContractRecord record) {
        return record instanceof Record ? ((Record) record).getSymbol() : "";
    }
}

/*
 * Base class for text columns bound to a Record. Each subclass supplies formatRecord, and any
 * other ContractRecord shows as empty text. A custom value read from the row, when it differs from
 * Integer.MAX_VALUE, overrides both the minimum width and the text colour. Without one, the width
 * comes from the base class and the colour from the intent broker, based on the row's style.
 */
package atws.shared.ui.table;

import android.view.View;

import control.ContractRecord;
import control.Record;
import rows.TableRow;
import app.navigation.ServiceLocator;

abstract public class RecordTextColumn extends TextColumnBase {
    public RecordTextColumn(View view, int textViewId, int columnType) {
        super(view, textViewId, columnType);
    }

    @Override
    public int getMinWidth(TableRow row, int columnIndex) {
        int customValue = getCustomValue(row);
        // Integer.MAX_VALUE means no custom value, so the base class's minimum width is used.
        if (customValue != Integer.MAX_VALUE) {
            return customValue;
        }else{
            return super.getMinWidth(row, columnIndex);
        }
    }

    @Override
    public String formatValue(ContractRecord item) {
        // Only a Record is passed to formatRecord; any other ContractRecord, and null, yields an
        // empty string.
        return item instanceof Record ? formatRecord(((Record) item)) : "";
    }

    public abstract String formatRecord(Record item);

    @Override
    public int getTextColor(TableRow tableRow) {
        int color = getCustomValue(tableRow);
        // The same custom value that can set the width is also used as the colour.
        if(color != Integer.MAX_VALUE){
            return color;
        }else{
            return ServiceLocator.getIntentBroker().getValueColor(getStyleFor(tableRow), getContext());
        }
    }
}

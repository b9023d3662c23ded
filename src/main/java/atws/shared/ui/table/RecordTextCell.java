/*
 * A text cell for Record rows. Subclasses supply the text through getRecordText, and
 * getCustomColor can override the color. When getCustomColor returns Integer.MAX_VALUE, meaning no
 * custom color, both color methods fall back to their default rule.
 */
package atws.shared.ui.table;

import android.view.View;

import control.ContractRecord;
import control.Record;

import rows.TableRow;

import app.navigation.ServiceLocator;

public abstract class RecordTextCell extends TextColumnBase {

    public RecordTextCell( View view, int columnWidth, int gravity ) {
        super( view, columnWidth, gravity);
    }

    @Override
    public int getRowColor( TableRow data, int columnWidth ) {
        int c = getCustomColor( data );
        // With no custom color, this uses the inherited row color rule.
        return c == Integer.MAX_VALUE ? super.getRowColor( data, columnWidth ) : c;
    }

    @Override
    public String getText( ContractRecord rec ) {
        // Records that are not Record instances show an empty string.
        return rec instanceof Record ? getRecordText( (Record) rec ) : "";
    }

    public abstract String getRecordText( Record record );

    @Override
    public int getColor( TableRow data ) {
        int c = getCustomColor( data );
        // With no custom color, the intent broker resolves a color from the row's value and this
        // cell's field id.
        if (c == Integer.MAX_VALUE)
            c = ServiceLocator.getIntentBroker().resolveColor( getRowValue( data ), getFieldId() );
        return c;
    }
}

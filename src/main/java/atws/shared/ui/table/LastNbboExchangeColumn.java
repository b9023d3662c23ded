/*
 * A column that shows the record's last exchange, with a header string and a different title
 * string. Its view holder is a SortableTextColumn that takes its display value from getValueText
 * and sets the view's content description to the current text.
 */
package atws.shared.ui.table;

import android.view.Gravity;
import android.view.View;

import atws.shared.util.BaseUIUtil;

import control.ContractRecord;
import control.Record;

import columns.ColumnIds;

import app.ids.LayoutIds2;
import app.ids.StringIds2;
import app.ids.ViewIds;

import resources.ResourceStrings;

public class LastNbboExchangeColumn extends TableColumn {

    public LastNbboExchangeColumn( int width ) {
        // Right-aligned and drawn with ViewIds.columnLayout. Only one header line is given.
        super( "q.lst.nbbo.ec", width, Gravity.RIGHT, ViewIds.columnLayout, new String[]{ ResourceStrings.getString( StringIds2.lastNbboHeader ) } );
    }

    public static ColumnSpec createNbboColumn() {
        return ColumnSpec.of( new LastNbboExchangeColumn( DEFAULT_COLUMN_ID ), null );
    }

    @Override
    public boolean isSortable() {
        return false;
    }

    @Override
    public String getTitle() {
        return ResourceStrings.getString(StringIds2.lastNbboTitle);
    }

    @Override
    public Integer[] getFieldIds() {
        // Both field ids are listed so the column can react to either field, even though only the
        // last exchange text is shown.
        return new Integer[]{ ColumnIds.LAST_EXCHANGE, ColumnIds.LAST_NBBO_EXCHANGE };
    }

    @Override
    public String getValueText( ContractRecord rec ) {
        // Casts to Record, so any ContractRecord passed here must be a Record.
        return ((Record)rec).getLastExchange();
    }

    @Override
    public int getMinWidth() {
        return LayoutIds2.NBBO_MIN_WIDTH;
    }

    @Override
    public TableColumnViewHolder createViewHolder( View view ) {
        int width = getWidth();
        return new SortableTextColumn( view, width, getGravity() ) {
            @Override
            public String getText( ContractRecord rec ) {
                String text = super.getText( rec );
                BaseUIUtil.setContentDescriptionByMode( view, text, "LAST_NBBO_COLUMN" );
                return text;
            }

            @Override
            public String getDisplayValue( ContractRecord rec ) {
                // Uses the outer column's getValueText, so the displayed value and the content
                // description come from the same source.
                return LastNbboExchangeColumn.this.getValueText( rec );
            }
        };
    }
}

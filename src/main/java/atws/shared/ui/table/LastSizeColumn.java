/*
 * A right-aligned column that shows a record's last size text. Its view holder sets the view's
 * content description to that text each time it is read.
 */
package atws.shared.ui.table;

import android.view.Gravity;
import android.view.View;

import atws.shared.util.BaseUIUtil;

import alignment.ColumnAlignment;

import control.ContractRecord;
import control.Record;

import columns.ColumnIds;

import app.ids.StringIds2;
import app.ids.ViewIds;

import resources.ResourceStrings;

public class LastSizeColumn extends TableColumn {
    public LastSizeColumn( int width ) {
        super( "q.lst.sz", width, Gravity.RIGHT, ViewIds.columnLayout, new String[]{ ResourceStrings.getString( StringIds2.lastSizeHeader ) } );
    }

    public static ColumnSpec createLastSizeColumn() {
        // DEFAULT_COLUMN_ID is passed in the width slot of the constructor.
        return ColumnSpec.of( new LastSizeColumn( DEFAULT_COLUMN_ID ), ColumnAlignment.RIGHT );
    }

    @Override
    public String getTitle() {
        return ResourceStrings.getString( StringIds2.lastSizeTitle );
    }

    @Override
    public Integer[] getFieldIds() {
        return new Integer[]{ ColumnIds.LAST_SIZE };
    }

    @Override
    public String getValueText( ContractRecord rec ) {
        // Casts to Record, so the record passed in must be a Record.
        return ((Record)rec).getLastSizeText();
    }

    @Override
    public TableColumnViewHolder createViewHolder( View view ) {
        int width = getWidth();
        return new TextColumnBase( view, width, getGravity() ) {
            @Override
            public String getText( ContractRecord rec ) {
                String text = LastSizeColumn.this.getValueText( rec );
                BaseUIUtil.setContentDescriptionByMode( view, text, "LAST_SIZE_COLUMN" );
                return text;
            }
        };
    }
}

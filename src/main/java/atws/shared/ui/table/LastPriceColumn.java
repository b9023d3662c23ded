/*
 * A column that shows the last price as end-aligned text. Its view holder fills the text through
 * TextBinder, adds trend flags for quote rows, and then applies the base cell colors.
 * createLastColumn and createRpLastColumn build the standard column and an "rp.last" column with
 * its own id, title resource and width.
 */
package atws.shared.ui.table;

import app.ids.LayoutIds2;
import app.ids.ResourceIdsB;
import app.ids.StringIds2;
import app.ids.ViewIds;

import resources.ResourceStrings;
import alignment.ColumnAlignment;
import columns.ColumnIds;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import atws.shared.util.BaseUIUtil;

import control.ContractRecord;

import rows.QuoteRowItem;
import rows.TableRow;

public class LastPriceColumn extends TableColumn {

    /**
     * Read from resources once, when the class is loaded.
     */
    public static final int defaultWidth = ResourceStrings.getDimensionPixelSize( ResourceIdsB.lastColumnWidth );

    public LastPriceColumn( int width ) {
        this( "q.lst", width );
    }

    public LastPriceColumn( String id, int width ) {
        super( id, width, Gravity.END, ViewIds.textStyle, new String[]{ ResourceStrings.getString( StringIds2.lastPriceTitle ) } );
    }

    public static ColumnSpec createLastColumn() {
        return ColumnSpec.of( new LastPriceColumn( defaultWidth ), ColumnAlignment.RIGHT );
    }

    /**
     * setWidth runs after the constructor, so the width given to the constructor is replaced by
     * LayoutIds2.DEFAULT_WIDTH.
     */
    public static ColumnSpec createRpLastColumn() {
        ColumnSpec column = new LastPriceColumn( "rp.last", ResourceStrings.getDimensionPixelSize( ResourceIdsB.rpLastColumnWidth ) );
        column.setTitleRes( ViewIds.titleRes );
        column.setWidth( LayoutIds2.DEFAULT_WIDTH );
        column.setAlignment( ColumnAlignment.RIGHT );
        return column;
    }

    @Override
    public Integer[] getFieldIds() {
        return new Integer[]{ ColumnIds.LAST, ColumnIds.LAST_TIME };
    }

    @Override
    public String getValueText( ContractRecord rec ) {
        return rec.getLastText();
    }

    @Override
    public TableColumnViewHolder createViewHolder( final View view ) {
        int width = getWidth();
        // A width of zero or less falls back to ViewIds.defaultWidthRes.
        if (width <= 0) {
            width = ViewIds.defaultWidthRes;
        }
        return new TextColumnBase( view, width, getGravity() ) {

            @Override
            public boolean isSpecial() {
                return true;
            }

            @Override
            public void bindValue( TableRow data, int colorType ) {
                TextView tv = getTextView();
                // When colorType is 4, an invalid row shows the empty-value text and a valid row
                // is cleared before TextBinder fills it.
                if (colorType == 4) {
                    tv.setText( !data.isValid() ? ResourceStrings.getString( StringIds2.emptyValueText ) : "" );
                }
                TextBinder.bind( ColoredTextCell.asRowItem(data), tv, getRowValue( data ) );
                TextBinder.applyRowStyle( tv, colorType );
                if (data instanceof QuoteRowItem) {
                    QuoteRowItem rowItem = (QuoteRowItem) data;
                    ContractRecord rec = rowItem.getRecord();
                    // A row without a record uses trend 0.
                    int trend = rec != null ? rec.getTrend() : 0;
                    TextBinder.applyFlags( tv, trend );
                }
                // Called last, so the base text color and background are set after the text and
                // flags have been applied.
                super.bindValue( data, colorType );
            }

            @Override
            public String getText( ContractRecord rec ) {
                String text = LastPriceColumn.this.getValueText( rec );
                BaseUIUtil.setContentDescriptionByMode( view, text, "LAST_COLUMN" );
                return text;
            }
        };
    }

}

/*
 * Column spec for unrealized PnL in two forms, an amount column and a percent column, both
 * right-aligned and both driven by the single UNREALIZED_PNL field. Cells take their text from the
 * position's record when the position is record-backed. Colors come from an override, or failing
 * that from the PnL color of the cell value.
 */
package atws.activity.portfolio;

import resources.ResourceStrings;

import android.view.View;

import atws.shared.ui.table.ColumnSpec;
import atws.shared.ui.table.PnlColumn;
import atws.shared.ui.table.RowHolder;
import atws.shared.util.BaseUIUtil;

import control.Record;

import portfoliocolumns.PortfolioColumns;

import alignment.ColumnAlignment;

import portfolio.Position;

import rows.TableRow;

import columns.ColumnIds;

public class UnrealizedPnlColumn extends ColumnSpec implements PnlColumn {
  
  /**
   * Both column ids are read from integer resources once, at class initialization.
   */
  public static final int UNR_PNL_COLUMN_ID = ResourceStrings.getInteger( 2131493137 );
  public static final int UNR_PNL_PERCENT_COLUMN_ID = ResourceStrings.getInteger( 2131493092 );

  public UnrealizedPnlColumn( String name, int id ) {
    super( name, id, 5, 2131427353, new String[] { ResourceStrings.getString( 2132086215 ) } );
  }

  @Override public String getHeaderText() { return ResourceStrings.getString( 2132086216 );  }

  public static ColumnSpec unrealizedPnl() {
    return ColumnSpec.amountColumn( new UnrealizedPnlColumn( "p.unr.pnl", UNR_PNL_COLUMN_ID ),
        ColumnAlignment.RIGHT );
  }

  public static ColumnSpec unrealizedPnlPercent() {
    return ColumnSpec.percentColumn( new UnrealizedPnlColumn( "pp.unr.pnl", UNR_PNL_PERCENT_COLUMN_ID ),
        ColumnAlignment.RIGHT );
  }

  @Override public Integer[] getFieldIds() {
    return new Integer[] { ColumnIds.UNREALIZED_PNL };
  }
  
  @Override public String getShortHeaderText() {
    return ResourceStrings.getString( 2132086215 );  
  }

  @Override
  public RowHolder createRowHolder( final View row ) {

    return new PortfolioColumns.ColoredRowHolder( row, getKey(), getAlignment() ) {
      @Override
      public String getCellText( Position position ) {
        // Record-backed positions show the record's text, or an empty string when no record is
        // attached; other positions show their own text.
        if ( position.isRecordBacked() ) {
          Record record = position.getRecord();
          return record != null ? record.getDisplayText() : "";
        }
        return position.getDisplayText();
      }

      @Override
      public int getTextColor( TableRow tableRow ) {
        // Integer.MAX_VALUE is the no-override marker. Any other override color wins; otherwise
        // the PnL color for the cell value under the current scheme is used.
        int availableColor = getOverrideColor( tableRow );
        if ( availableColor != Integer.MAX_VALUE ) return availableColor;
        return BaseUIUtil.getPnlColor( getCellValue( tableRow ), getColorScheme() );
      }

      @Override
      public int getBackgroundColor( TableRow tableRow, int defaultColor ) {
        // Follows the same override rule as the text color; without an override, the default
        // background logic applies.
        int availableColor = getOverrideColor( tableRow );
        if ( availableColor != Integer.MAX_VALUE ) return availableColor;
        return super.getBackgroundColor( tableRow, defaultColor );
      }
    };
  }

}

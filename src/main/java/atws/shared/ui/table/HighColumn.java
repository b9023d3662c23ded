/*
 * Shows a record's day high in a table column. The holder returns the raw value as the cell text
 * and content description. After the base binding, it applies TableTextStyler using the row's
 * style.
 */
package atws.shared.ui.table;

import android.view.View;

import atws.shared.util.BaseUIUtil;
import alignment.ColumnAlignment;
import control.ContractRecord;
import control.Record;
import app.ids.StringIds;
import app.ids.ViewIds;
import columns.ColumnIds;
import resources.ResourceStrings;
import rows.TableRow;

public class HighColumn extends TableColumn
{
	public HighColumn( int position ){
		super( "q.high", position, 5, ViewIds.columnHeaderText, new String[]{ ResourceStrings.getString( StringIds.highHeader )});
	}

	public static BaseTableRowFactory create( ){
		return BaseTableRowFactory.of(new HighColumn( DEFAULT_POSITION ), ColumnAlignment.DEFAULT);
	}

	@Override
	public Integer[] getColumnIds()
	{
		return new Integer[]{ ColumnIds.HIGH };
	}

	@Override
	public String getColumnValue( ContractRecord record )
	{
		return ((Record)record ).getHigh();
	}

	@Override
	public ColumnViewHolder createHolder( View view ){
		final int resourceId = getWidth();
		return new TextColumnBase( view, resourceId, getTextStyleId() ){
			@Override
			public void bindCell(TableRow tableRow, int flags) {
				// The style is applied after the base binding, so it overrides what the base set.
				super.bindCell(tableRow, flags);
				TableTextStyler.apply(ColoredTextCell.asRowItem(tableRow), getTextView(), getStyleFor(tableRow));
			}

			@Override
            public String formatValue( ContractRecord item ){
                String text = HighColumn.this.getColumnValue( item );
                // The cell text and its content description are the same raw high.
                BaseUIUtil.setContentDescriptionByMode( view, text, "HIGH_COLUMN" );
                return text;
            }
        };
	}
}

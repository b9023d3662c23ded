/*
 * Shows a record's average price in a table column with its own title. The holder returns the raw
 * value as the cell text and content description. After the base binding has run, it applies
 * TableTextStyler to the cell using the row's style.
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

public class AvgPriceColumn extends TableColumn
{
	public AvgPriceColumn( int position ){
		super( "q.avg.price", position, 5, ViewIds.columnHeaderText, new String[]{ ResourceStrings.getString( StringIds.avgPriceHeader )});
	}

	public static BaseTableRowFactory create( ){
		return BaseTableRowFactory.of(new AvgPriceColumn( DEFAULT_POSITION ), ColumnAlignment.DEFAULT);
	}

	@Override
	public String getTitle()
	{
		return ResourceStrings.getString( StringIds.avgPriceTitle );
	}

	@Override
	public Integer[] getColumnIds()
	{
		return new Integer[]{ ColumnIds.AVG_PRICE };
	}

	@Override
	public String getColumnValue( ContractRecord record )
	{
		return ((Record)record ).getAvgPrice();
	}

	@Override
	public ColumnViewHolder createHolder( View view ){
		final int resourceId = getWidth();
		return new TextColumnBase( view, resourceId, getTextStyleId() ){
			@Override
			public void bindCell(TableRow tableRow, int flags) {
				// The base binding runs first and the style is applied on top of it, so the style
				// is what remains on the text view.
				super.bindCell(tableRow, flags);
				TableTextStyler.apply(ColoredTextCell.asRowItem(tableRow), getTextView(), getStyleFor(tableRow));
			}

			@Override
            public String formatValue( ContractRecord item ){
                // The cell text and its content description are the same raw average-price string.
                String text = AvgPriceColumn.this.getColumnValue( item );
                BaseUIUtil.setContentDescriptionByMode( view, text, "AVG_PRICE_COLUMN" );
                return text;
            }
        };
	}
}

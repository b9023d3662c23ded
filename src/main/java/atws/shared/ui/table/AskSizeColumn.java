/*
 * Shows a record's ask size as plain text in a table column with its own title. Its holder returns
 * the raw value from getColumnValue and uses that same text as the view's content description,
 * with no styling or colour logic.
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

public class AskSizeColumn extends TableColumn
{
	public AskSizeColumn( int position ){
		super( "q.ask.sz", position, 5, ViewIds.columnHeaderText, new String[]{ ResourceStrings.getString( StringIds.askSizeHeader )});
	}

	public static BaseTableRowFactory create( ){
		return BaseTableRowFactory.of(new AskSizeColumn( DEFAULT_POSITION ), ColumnAlignment.DEFAULT);
	}

	@Override
	public String getTitle()
	{
		return ResourceStrings.getString( StringIds.askSizeTitle );
	}

	@Override
	public Integer[] getColumnIds()
	{
		return new Integer[]{ ColumnIds.ASK_SIZE };
	}

	@Override
	public String getColumnValue( ContractRecord record )
	{
		return ((Record)record ).getAskSize();
	}

	@Override
	public ColumnViewHolder createHolder( View view ){
		// getWidth() supplies the id of the text view that the holder binds to.
		final int resourceId = getWidth();
		return new TextColumnBase( view, resourceId, getTextStyleId() ){
            @Override
            public String formatValue( ContractRecord item ){
                // The value is shown unchanged; an empty or null ask size from the record passes
                // straight through.
                String text = AskSizeColumn.this.getColumnValue( item );
                BaseUIUtil.setContentDescriptionByMode(view, text, "ASK_SIZE_COLUMN");
                return text;
            }
        };
	}
}

/*
 * Shows a record's average volume in a table column with its own title. The holder returns the raw
 * value as the cell text and sets the same text as the view's content description, with no styling
 * step.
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

public class AvgVolumeColumn extends TableColumn
{
	public AvgVolumeColumn( int position ){
		super( "q.avg.vol", position, 5, ViewIds.columnHeaderText, new String[]{ ResourceStrings.getString( StringIds.avgVolumeHeader )});
	}

	public static BaseTableRowFactory create( ){
		return BaseTableRowFactory.of(new AvgVolumeColumn( DEFAULT_POSITION ), ColumnAlignment.DEFAULT);
	}

	@Override
	public String getTitle()
	{
		return ResourceStrings.getString( StringIds.avgVolumeTitle );
    }

	@Override
	public Integer[] getColumnIds()
	{
		return new Integer[]{ ColumnIds.AVG_VOLUME };
	}

	@Override
	public String getColumnValue( ContractRecord record )
	{
		return ((Record)record ).getAvgVolume();
	}

	@Override
	public ColumnViewHolder createHolder( View view ){
		final int resourceId = getWidth();
		return new TextColumnBase( view, resourceId, getTextStyleId() ){
            @Override
            public String formatValue( ContractRecord item ){
                String text = AvgVolumeColumn.this.getColumnValue( item );
                // The content-description key is "AVG_DAILY_VOLUME_COLUMN", not a name matching
                // the column id "q.avg.vol".
                BaseUIUtil.setContentDescriptionByMode(view, text, "AVG_DAILY_VOLUME_COLUMN");
                return text;
            }
        };
	}
}

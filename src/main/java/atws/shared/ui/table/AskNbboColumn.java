/*
 * Shows the NBBO ask in a non-sortable column with its own title and cell layout. The column
 * subscribes to two column ids, the NBBO ask and its exchange. Its holder formats through the base
 * SortableTextColumn and sets the content description from that text. The per-item title is the
 * record's NBBO ask.
 */
package atws.shared.ui.table;

import android.view.View;

import atws.shared.util.BaseUIUtil;
import control.ContractRecord;
import control.Record;
import app.ids.LayoutIds;
import app.ids.StringIds;
import app.ids.ViewIds;
import columns.ColumnIds;
import resources.ResourceStrings;

public class AskNbboColumn extends TableColumn {
    public AskNbboColumn(int position) {
        super("q.ask.nbbo.ec", position, 5, ViewIds.columnHeaderText, new String[]{ResourceStrings.getString(StringIds.askNbboHeader)});
    }

    public static BaseTableRowFactory create() {
        // Unlike the sibling columns, this factory passes a null alignment.
        return BaseTableRowFactory.of(new AskNbboColumn(DEFAULT_POSITION), null);
    }

    @Override
    public boolean isSortable() {
        return false;
    }

    @Override
    public String getTitle() {
        return ResourceStrings.getString(StringIds.askNbboTitle);
    }

    @Override
    public Integer[] getColumnIds() {
        // Both ids are requested, so a change to either the NBBO ask or its exchange reaches this
        // column.
        return new Integer[]{ColumnIds.ASK_NBBO, ColumnIds.ASK_NBBO_EXCHANGE};
    }

    @Override
    public String getColumnValue(ContractRecord record) {
        return ((Record) record).getAskNbbo();
    }

    @Override
    public int getCellLayout() {
        return LayoutIds.askNbboCell;
    }

    @Override
    public ColumnViewHolder createHolder(View view) {
        final int resourceId = getWidth();
        return new SortableTextColumn(view, resourceId, getTextStyleId()) {
            @Override
            public String formatValue(ContractRecord item) {
                // The text comes from the base class's formatting, not directly from
                // getColumnValue as in the other columns here.
                String text = super.formatValue(item);
                BaseUIUtil.setContentDescriptionByMode(view, text, "ASK_NBBO_COLUMN");

                return text;
            }

            @Override
            public String getTitleFor(ContractRecord item) {
                // The cell title repeats the raw NBBO ask, whatever the base formatting turned it
                // into.
                return AskNbboColumn.this.getColumnValue(item);
            }
        };
    }
}

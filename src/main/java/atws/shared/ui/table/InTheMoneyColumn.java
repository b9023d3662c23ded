/*
 * Shows a record's in-the-money value as text and marks non-blank values with an indicator colour.
 * The holder formats the double through BaseUIUtil and binds it like the other columns. After the
 * base binding and styling, it sets the indicator to the theme colour when the formatted text is
 * non-blank and to 0 otherwise.
 */
package atws.shared.ui.table;

import android.view.View;
import android.widget.TextView;

import atws.shared.util.BaseUIUtil;
import alignment.ColumnAlignment;
import control.ContractRecord;
import control.Record;
import app.ids.AttrIds;
import app.ids.StringIds;
import app.ids.ViewIds;
import columns.ColumnIds;
import resources.ResourceStrings;
import rows.TableRow;
import common.StringUtils;

public class InTheMoneyColumn extends TableColumn {
    public InTheMoneyColumn(int position) {
        super("q.in.the.money", position, 5, ViewIds.columnHeaderText, new String[]{ResourceStrings.getString(StringIds.inTheMoneyHeader)});
    }

    public static BaseTableRowFactory create() {
        return BaseTableRowFactory.of(new InTheMoneyColumn(DEFAULT_POSITION), ColumnAlignment.DEFAULT);
    }

    @Override
    public String getTitle() {
        return ResourceStrings.getString(StringIds.inTheMoneyTitle);
    }

    @Override
    public Integer[] getColumnIds() {
        return new Integer[]{ColumnIds.IN_THE_MONEY};
    }

    @Override
    public String getColumnValue(ContractRecord record) {
        // The double from the record is converted by BaseUIUtil.doubleToString.
        return BaseUIUtil.doubleToString(((Record) record).getInTheMoney());
    }

    @Override
    public ColumnViewHolder createHolder(View view) {
        final int resourceId = getWidth();
        // The theme colour is resolved once per holder from the cell's text view, which must exist
        // in the view and be a TextView, or the cast or the call fails.
        final int indicatorColor = BaseUIUtil.getThemeColor(((TextView) view.findViewById(resourceId)).getContext(), AttrIds.inTheMoneyIndicatorColor);

        return new TextColumnBase(view, resourceId, getTextStyleId()) {
            @Override
            public String formatValue(ContractRecord item) {
                String text = InTheMoneyColumn.this.getColumnValue(item);
                BaseUIUtil.setContentDescriptionByMode(view, text, "IN_THE_MONEY_COLUMN");
                return text;
            }

            @Override
            public void bindCell(TableRow tableRow, int flags) {
                super.bindCell(tableRow, flags);

                TableTextStyler.apply(ColoredTextCell.asRowItem(tableRow), getTextView(), getStyleFor(tableRow));

                ContractRecord record = TableColumn.getRecord(tableRow);
                // The value is formatted a second time here, and the indicator is shown only when
                // that text is non-blank; a row without a record clears the indicator to 0.
                if (record != null && StringUtils.isNotBlank(formatValue(record))) {
                    setIndicatorColor(indicatorColor);
                } else {
                    setIndicatorColor(0);
                }
            }
        };
    }
}

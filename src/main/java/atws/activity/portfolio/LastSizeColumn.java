/*
 * Table column for the last trade size. It reads Record.getLastSize for records and
 * Position.getLastSize for positions. Two static factories wrap it under different keys and
 * widths, one as a default row factory and one as a secondary one. Each formatted cell value is
 * also tagged on its view as LAST_SIZE_COLUMN.
 */
package atws.activity.portfolio;

import resources.ResourceStrings;

import android.view.View;

import atws.shared.ui.table.BaseTableRowFactory;
import atws.shared.util.BaseUIUtil;

import columns.ValueColumn;

import control.Record;

import columns.ColumnIds;

import portfolio.Position;

public class LastSizeColumn extends ValueColumn {
  /**
   * Both widths are read from integer resources when the class loads.
   */
  public static final int LAST_SIZE_WIDTH = ResourceStrings.getInteger(2131493123);
  public static final int PP_LAST_SIZE_WIDTH = ResourceStrings.getInteger(2131493083);

  public LastSizeColumn(String columnKey, int width) {
    super(columnKey, width, 2131427353, new String[] {ResourceStrings.getString(2132084745)});
  }

  @Override
  public ValueColumn.ValueHolder createValueHolder(View view) {
    // The anonymous holder formats through the enclosing column's formatValue, so getPositionValue
    // decides the text.
    return new ValueColumn.ValueHolder(view, getWidth(), getGravity()) {

      @Override
      public String formatCell(Position pos) {
        String sizeStr = LastSizeColumn.this.formatValue(pos);
        // The text shown is also stored as a tag on the view.
        BaseUIUtil.tagView(view, sizeStr, "LAST_SIZE_COLUMN");
        return sizeStr;
      }
    };
  }

  @Override
  public String getRecordValue(Record record) {
    return record.getLastSize();
  }

  @Override
  public String getPositionValue(Position pos) {
    return pos.getLastSize();
  }

  @Override
  public String getShortHeader() {
    return ResourceStrings.getString(2132084747);
  }

  @Override
  public Integer[] getRequiredFields() {
    // This column needs only the LAST_SIZE field to be requested.
    return new Integer[] {ColumnIds.LAST_SIZE};
  }

  /**
   * @return last size column.
   */
  public static BaseTableRowFactory createPortfolioColumn() {
    return BaseTableRowFactory.createDefault(new LastSizeColumn("p.lst.sz", LAST_SIZE_WIDTH));
  }

  /**
   * @return last size column with the "pp" key.
   */
  public static BaseTableRowFactory createPpColumn() {
    return BaseTableRowFactory.createSecondary(new LastSizeColumn("pp.lst.sz", PP_LAST_SIZE_WIDTH));
  }
}

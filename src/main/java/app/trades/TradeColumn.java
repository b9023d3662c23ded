/*
 * Base for the trades table columns. Each subclass supplies a row's text through cellText, and
 * this class routes that text to both the value provider (getValue) and the view holder (getText).
 * Both paths return null for rows that are not TradesTableRow or that lack trade data, so
 * subclasses can call getTradeData without a check. Title lookups chain getTitle to getLongName to
 * title. A subclass that overrides title therefore changes what all three return.
 */
package app.trades;

import android.view.View;
import android.widget.TextView;

import rows.TableRow;

import atws.activity.trades.TradesTableRow;
import atws.shared.ui.table.AlignableCell;
import atws.shared.ui.table.BaseTableRowFactory;
import atws.shared.ui.table.CellValueProvider;
import atws.shared.ui.table.ColumnViewHolder;
import atws.shared.ui.table.FixedColumnTextView;
import atws.shared.ui.table.FixedColumnViewHolder;
import atws.shared.util.BaseUIUtil;

public abstract class TradeColumn extends BaseTableRowFactory implements CellValueProvider {

  public TradeColumn(String tableName, int columnId, int colType, String title) {
    super(tableName, columnId, colType, 2131427347, new String[]{title});
    // Each column passes itself to register as soon as it is constructed.
    register(this);
  }

  @Override
  public Object getValue(TableRow r) {
    return r instanceof TradesTableRow && ((TradesTableRow) r).getTradeData() != null ? cellValue((TradesTableRow) r) : null;
  }

  public abstract String cellText(TradesTableRow row);

  /**
   * The column's name where the columns are chosen: the trade columns give it as their long name or their title
   * (getLongName, title), and the table asks getTitle.
   */
  @Override
  public String getTitle() {
    return getLongName();
  }

  public String getLongName() {
    return title();
  }

  public String title() {
    return super.getTitle();
  }

  /** The kinds of trade data the column shows (each column names its own); none by default. */
  public Integer[] columnTypes() {
    return new Integer[0];
  }

  /**
   * By default the value equals the displayed text; a subclass can override this to give getValue
   * something other than the string.
   */
  public Object cellValue(TradesTableRow row) {
    return cellText(row);
  }

  @Override
  public ColumnViewHolder createHolder(View view) {
    int viewType = getViewType();
    // Gives the cell view a content description made of the column key plus ".cell".
    BaseUIUtil.setContentDescriptionByMode(view, null, getColumnKey() + ".cell");
    return new TradeCellHolder(view, viewType, getHorizontalPadding());
  }

  public class TradeCellHolder extends FixedColumnViewHolder implements AlignableCell {
    public TradeCellHolder(View view, int viewType, int horizontalPadding) {
      super(view, viewType, horizontalPadding);
    }

    @Override
    public String getText(TableRow row) {
      String text = null;
      if (row instanceof TradesTableRow && ((TradesTableRow) row).getTradeData() != null) {
        text = cellText((TradesTableRow) row);
      }
      return text;
    }

    @Override
    public void bind(TableRow row) {
      super.bind(row);
      // Gravity is applied again on every bind, after the base bind, using the outer column's
      // current gravity.
      getTextView().setGravity(TradeColumn.this.getGravity());
    }

    @Override
    public void applyAlignment(int alignment) {
      TextView titleView = getTextView();
      // Alignment only reaches views that are FixedColumnTextView; any other text view ignores it.
      if (titleView instanceof FixedColumnTextView) {
        ((FixedColumnTextView) titleView).setColumnAlignment(alignment);
      }
    }
  }
}

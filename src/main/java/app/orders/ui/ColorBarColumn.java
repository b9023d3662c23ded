/*
 * Table column whose value is an order row's display text when it has one, else the base column
 * value. Its holder sizes or hides an indicator view for each row from that row's size level.
 */
package app.orders.ui;

import common.StringUtils;

import app.orders.table.OrderRow;
import app.orders.table.OrderTableUtils;

import android.view.View;
import android.view.ViewGroup;

import atws.app.R;
import atws.shared.ui.table.ColumnViewHolder;
import atws.shared.ui.table.TableColumn;

import resources.ResourceStrings;

import rows.TableRow;

public class ColorBarColumn extends TableColumn {
  public static final int titleRes = ResourceStrings.getInteger(2131493063);

  public ColorBarColumn() {
    super("o.sy", titleRes);
    setLayoutRes(2131624825);
  }

  @Override
  public ColumnViewHolder createHolder(View view) {
    return new TradesSideColumnHolder(view);
  }

  @Override
  public Object getValue(TableRow row) {
    String displayText = ((OrderRow) row).getDisplayText();
    // An empty or missing display text falls back to TableColumn's own value for the row.
    if (StringUtils.isNotEmpty(displayText)) {
      return displayText;
    }
    return super.getValue(row);
  }

  public static final class TradesSideColumnHolder extends TableColumn.TableColumnHolder {
    public final View indicatorView;

    public TradesSideColumnHolder(View root) {
      super(root);
      indicatorView = root.findViewById(R.id.size_indicator_li_box);
    }

    @Override
    public void bind(int position, TableRow row) {
      super.bind(position, row);
      if (row instanceof OrderRow) {
        OrderRow orderRow = (OrderRow) row;
        int sizeLevel = orderRow.getSizeLevel();
        // Level 0 hides the indicator. Any other level sets its width from
        // OrderTableUtils.widthFor and shows it again, which a reused holder needs after an
        // earlier row hid it. Rows that are not OrderRow leave the indicator as it was.
        if (sizeLevel == 0) {
          indicatorView.setVisibility(View.GONE);
        } else {
          ViewGroup.LayoutParams params = indicatorView.getLayoutParams();
          params.width = OrderTableUtils.widthFor(sizeLevel);
          indicatorView.setLayoutParams(params);
          indicatorView.setVisibility(View.VISIBLE);
        }
      }
    }
  }
}

/*
 * Symbol column of the trades table. Its text is the row's display name, and it uses its own cell
 * layout and alignment. Its holder, SymbolCellHolder, also shows the trade title in an extra view.
 */
package app.trades;

import android.view.View;
import android.widget.TextView;

import alignment.ColumnAlignment;
import resources.ResourceStrings;

import atws.activity.trades.TradesTableRow;
import atws.shared.ui.table.ColumnViewHolder;

public class SymbolColumn extends TradeColumn {
  public static final int columnId = ResourceStrings.getInteger(2131493166);

  public SymbolColumn() {
    super("t.sy", columnId, 3, ResourceStrings.getString(2132084664));
    setCellLayout(2131624137);
    setTextViewId(2131427481);
    setAlignment(ColumnAlignment.DEFAULT);
  }

  @Override
  public String cellText(TradesTableRow row) {
    CharSequence displayName = row.getDisplayName();
    // Returns null, not the text "null", when the row has no display name.
    return displayName != null ? displayName.toString() : null;
  }

  @Override
  public Integer[] columnTypes() {
    return new Integer[]{1, 15, 16, 19};
  }

  @Override
  public ColumnViewHolder createHolder(View view) {
    int viewType = getViewType();
    // The extra title view is looked up once per cell view and handed to the holder, which sets
    // its text on each bind.
    TextView titleView = (TextView) view.findViewById(2131427328);
    return new SymbolCellHolder(this, view, viewType, getHorizontalPadding(), titleView);
  }
}

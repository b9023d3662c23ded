/*
 * Renders a position row as a single description text. The factory creates a NoPositionViewHolder
 * for each row view. bind fills the description from the row's position description, or clears it
 * and logs an error when the row has no position.
 */
package atws.activity.exercise;

import atws.app.R;
import android.view.View;
import android.widget.TextView;

import atws.shared.ui.table.BaseTableRowFactory;
import atws.shared.ui.table.ColumnViewHolder;

import positionrows.PositionRow;

import rows.TableRow;

import common.StringUtils;

import utils.Logger;

/**
 * Option Exercise fragment no position row renderer.
 */
public class NoPositionRow extends BaseTableRowFactory {

  public NoPositionRow() {
    // The empty id array means this factory lists no column ids, so the description view is the
    // only view it binds.
    super("no", Integer.MAX_VALUE, 3, R.id.description, new String[] {});
  }

  @Override
  public ColumnViewHolder createViewHolder(View _view) {
    return new NoPositionViewHolder(_view);
  }

  public static class NoPositionViewHolder extends ColumnViewHolder {

    public final TextView descriptionView;

    public NoPositionViewHolder(View _itemView) {
      super(_itemView);
      descriptionView = (TextView) _itemView.findViewById(R.id.description);
    }

    @Override
    public final void bind(TableRow tableRow) {
      // Rows of any other type are skipped, and the view keeps whatever text it already had.
      if (!(tableRow instanceof PositionRow)) {
        return;
      }
      PositionRow row = (PositionRow) tableRow;
      // With no position, the text is cleared, so a recycled view does not keep its previous description.
      if (row.getPosition() == null) {
        Logger.err("no position for row: " + tableRow);
        descriptionView.setText("");
      } else {
        String description = row.getDescription();
        descriptionView.setText(StringUtils.toDisplayText(description));
      }
    }
  }
}

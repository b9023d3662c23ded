/*
 * Defines a table column whose cells hold a checkbox mirroring each row's checked flag. The
 * factory sets the header and cell layouts and creates a CheckableViewHolder for each cell; the
 * holder remembers the row it last bound, and checkbox changes write back into that row.
 */
package app.scanners;

import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import atws.shared.ui.table.BaseTableRowFactory;
import atws.shared.ui.table.ColumnViewHolder;

import rows.TableRow;

/**
 * CheckableListItem creates a table column with a checkbox in each row.
 *
 */
public final class CheckableListItem extends BaseTableRowFactory {
  public CheckableListItem(final String name, final int visibilityState) {
    super(
        name,
        visibilityState,
        Gravity.CENTER,
        2131427347,
        new String[]{""});
    setHeaderLayoutId(2131625400);
    setCellLayoutId(2131625491);
  }

  @Override
  public void bindHeader(TextView columnView) {
    if (columnView != null) {
      columnView.setText(getHeaderText());
      columnView.setGravity(getGravity());
    }
  }

  @Override
  public ColumnViewHolder createColumnViewHolder(View view) {
    return new CheckableViewHolder(view);
  }

  public static final class CheckableViewHolder extends ColumnViewHolder {
    public CheckBox checkBox;
    public TableRow item;

    public CheckableViewHolder(final View rootView) {
      super(rootView);
      // A null root leaves the holder without a checkbox; bind then only records the row.
      if (rootView == null) return;

      CheckBox checkView = (CheckBox) rootView.findViewById(2131431287);
      if (checkView != null) {
        this.checkBox = checkView;
        checkView.setOnCheckedChangeListener((v, checked) -> onCheckedChanged(this, v, checked));
      }
    }

    @Override
    public void bind(TableRow newItem) {
      this.item = newItem;
      if (checkBox != null) {
        // A null row shows unchecked. The row is assigned before setChecked because a change fires
        // the listener, which then writes the row's own value back into the new row rather than
        // into the old one.
        checkBox.setChecked(newItem != null ? newItem.isChecked() : false);
      }
    }

    /**
     * Writes into whatever row is bound at the moment of the change; with no row bound the change
     * is only shown on screen.
     */
    public static final void onCheckedChanged(
        CheckableViewHolder holder,
        CompoundButton buttonView,
        boolean isChecked) {
      TableRow currentItem = holder.item;
      if (currentItem != null) {
        currentItem.setChecked(isChecked);
      }
    }
  }
}

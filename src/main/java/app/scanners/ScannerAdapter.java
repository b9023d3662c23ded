/*
 * Table model that lists scanner rows in index, last price, title and third columns and ties the
 * selected row to the presenter table model's filter text. The constructor resets the row selector
 * and reselects by the stored key, and selecting a row later saves its key back as filter text.
 * After each data change notification, applyPendingSelection selects the first row whose key
 * equals the filter text, once per loaded list as guarded by cachedSize, and then runs the
 * optional data-changed callback.
 */
package app.scanners;

import android.app.Activity;
import android.view.View;

import atws.shared.activity.base.ActionHost;
import atws.shared.ui.table.IndexColumn;
import atws.shared.ui.table.LastPriceColumn;
import atws.shared.ui.table.TitleColumn;
import atws.shared.ui.table.TableRowAdapter;
import atws.shared.ui.table.ColumnViewHolder;
import atws.shared.ui.table.ThirdColumn;
import atws.shared.ui.table.TextViewHolder;
import atws.shared.ui.table.RowFilter;

import java.util.List;

import scanner.ScannerController;
import scanner.ScannerListener;
import scanner.ScannerPresenter;

import scanner2.ScannerTableModel;

import rows.TableRow;

import common.StringUtils;

import resources.ResourceStrings;

/**
 * Table adapter showing scanner rows.
 */
public class ScannerAdapter extends scanner.ScannerTableModel {
  public static final int ROW_ID = ResourceStrings.getInteger(2131493149);

  public final ScannerController parentCallbacks;
  public Runnable dataChangedCallback;
  /**
   * Row count recorded when the pending selection was last applied; zero means it has not run yet,
   * and resetCachedSize clears it so the next notification selects again.
   */
  public int cachedSize = 0;

  public ScannerAdapter(
      Activity activity,
      ScannerPresenter presenter,
      final ScannerController parentCallbacks) {
    super(
        activity,
        presenter,
        2131625368,
        new IndexColumn(),
        new LastPriceColumn(ROW_ID),
        new TitleColumn(),
        null,
        null,
        new ThirdColumn());

    this.parentCallbacks = parentCallbacks;
    String searchTerm = getPresenter().getTableModel().getFilterText();
    getRowSelector().reset(getRows());

    // An empty filter text leaves the selector in its reset state.
    if (StringUtils.isNotEmpty(searchTerm)) {
      getRowSelector().selectByKey(searchTerm, getRows());
    }
  }

  @Override
  public TableRowAdapter createRowFactory() {
    return new ScannerRowAdapter();
  }

  public class ScannerRowAdapter extends TableRowAdapter {
    @Override
    public ColumnViewHolder createViewHolder(View view, int rowType) {
      return new TextViewHolder(view);
    }

    @Override
    public ColumnViewHolder createRowViewHolder(View view, TableRow item) {
      return new TextViewHolder(view);
    }

    @Override
    public boolean selectRow(int rowNumber, List list) {
      // The base selection runs first so getSelectedKey gives the new row's key, which is saved as
      // filter text and used for selection on later construction or data changes.
      boolean result = super.selectRow(rowNumber, list);
      TableRow row = (TableRow) list.get(rowNumber);
      ScannerTableModel model = ScannerAdapter.this.getPresenter().getTableModel();
      if (model != null) {
        model.setFilterText(getSelectedKey());
      }
      return result;
    }

    @Override
    public ActionHost getHost() {
      // Returns null when no controller or listener is attached.
      ScannerListener listener = parentCallbacks != null ? parentCallbacks.getController() : null;
      return listener != null
          ? listener.getScreenActionHost()
          : null;
    }

    @Override
    public void onRefresh() {
      ScannerAdapter.this.refreshTable();
    }
  }

  public void resetCachedSize() {
    cachedSize = 0;
  }

  public void setDataChangedListener(Runnable callback) {
    dataChangedCallback = callback;
  }

  @Override
  public void notifyDataSetChanged() {
    super.notifyDataSetChanged();
    applyPendingSelection();
  }

  @Override
  public void notifyDataSetInvalidated() {
    super.notifyDataSetInvalidated();
    applyPendingSelection();
  }

  public final void applyPendingSelection() {
    // Runs at most once per loaded list: after 25 rows arrive, cachedSize becomes 25 and later
    // notifications return here until resetCachedSize sets it back to 0.
    if (cachedSize != 0) {
      return;
    }
    final List scanners = getRows();
    int totalItemCount = scanners != null ? scanners.size() : 0;
    // An empty or absent list leaves cachedSize at zero, so the next notification tries again.
    if (totalItemCount <= 0) {
      return;
    }

    final String searchTerm = getPresenter().getTableModel().getFilterText();
    // Recorded before matching, so a filter text with no matching row still counts as applied.
    cachedSize = totalItemCount;

    if (StringUtils.isNotEmpty(searchTerm)) {

      int firstIndexToSelect =
          findIndex(
              new RowFilter() {
                public boolean matches(final TableRow row) {
                  return StringUtils.areEqual(row.getKey(), searchTerm);
                }

                @Override
                public boolean accept(Object row) {
                  return matches((TableRow) row);
                }
              });

      // A negative index means no row key matched: nothing is selected and the callback is
      // skipped.
      if (firstIndexToSelect >= 0) {

        getRowSelector().select(firstIndexToSelect, scanners);

        Runnable callback = dataChangedCallback;
        if (callback != null) {
          callback.run();
        }
      }
    }
  }
}

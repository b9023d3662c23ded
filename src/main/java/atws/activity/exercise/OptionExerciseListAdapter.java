/*
 * Presents option exercise positions as a table of section header rows, collapsed rows and
 * expanded rows. The constructor links the subscription and the table model to each other.
 * getRowType picks the view type for each row. Type 16 gets its own section holder in
 * onCreateViewHolder and collectCells, and the other types go through the base presenter. The
 * inner ExpandLogic builds dual-quote holders, toggles expansion on click, and reapplies the
 * filter text after each batch of row updates.
 */
package atws.activity.exercise;

import atws.app.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import atws.activity.portfolio.BasePortfolioFragmentSubscription;
import atws.activity.portfolio.PortfolioAdapter2;
import atws.activity.portfolio.PortfolioPresenter;
import atws.shared.activity.base.ActivityHandle;
import atws.shared.persistent.PersistentSettings;
import atws.shared.ui.table.ColumnSpec;
import atws.shared.ui.table.ColumnViewHolder;
import atws.shared.ui.table.DualQuoteViewHolder;
import atws.shared.ui.table.ExpandLogic;
import atws.shared.ui.table.ExpandableRow;
import atws.shared.ui.table.FixedColumnRowLayout;
import atws.shared.ui.table.FixedColumnTableAdapter;
import atws.shared.ui.table.RowHolder;
import atws.shared.ui.table.TableHost;
import atws.shared.ui.table.TableLayout;
import atws.shared.ui.table.TableModel;
import atws.shared.util.BaseUIUtil;

import control.AppType;

import java.util.ArrayList;
import java.util.List;

import resources.ResourceStrings;

import rows.TableRow;

import uportfolio.UPortfolioType;

/**
 * Positions adapter.
 */
public class OptionExerciseListAdapter extends PortfolioPresenter {

  public OptionExerciseListAdapter(TableHost tableHost, BasePortfolioFragmentSubscription sub, OptionExerciseListTableModel model) {
    // Each pair of resource ids is chosen by AppType.impact(). The table layout is the same static
    // layout the model class exposes.
    super(tableHost,
        UPortfolioType.OPTION_EXERCISE,
        model,
        AppType.impact() ? 2131624729 : 2131625078,
        -1,
        AppType.impact() ? 2131624770 : 2131625494,
        OptionExerciseListTableModel.getTableLayout());
    // The link runs both ways: the subscription reads positions from this model, and the model
    // uses the subscription as its controller.
    sub.setPortfolioSource(getPortfolioModel());
    setPortfolioContext(sub);
    getPortfolioModel().setController(sub);
    // With stable ids, RecyclerView keeps view identity across refreshes, so each row must keep a
    // consistent id.
    this.setHasStableIds(true);
  }

  @Override public int getBaseWidth() {
    return AppType.impact() ? ResourceStrings.getDimension(2131165741) : super.getBaseWidth();
  }

  @Override
  public int getRowViewType(TableRow tableRow) {
    return getRowType((OptionExerciseListRow) tableRow);
  }

  public int getRowType(OptionExerciseListRow row) {
    // A row with an exercise type gets 16 even when it is expanded. Otherwise an expanded row gets
    // 4 and a collapsed one gets 3. The value 16 must match the checks in collectCells and
    // onCreateViewHolder.
    return row.hasExerciseType() ? 16 : row.isExpanded() ? 4 : 3;
  }

  @Override
  public void bindModel() {
    super.bindModel();
    // The model is refreshed right after binding, so the list shows current data without waiting
    // for the next update.
    getPortfolioModel().refresh();
  }

  @Override
  public RecyclerView.ViewHolder newFooterHolder(View view) {
    return new PortfolioAdapter2.PortfolioRowViewHolder(view, false);
  }

  @Override
  public List<RowHolder> collectCells(boolean hasChanged, View view, TableLayout columnLayout, int m_viewType) {
    // Only section rows (type 16) skip the base cell collection. They have one holder and no
    // column cells.
    if (m_viewType != 16) {
      return super.collectCells(hasChanged, view, columnLayout, m_viewType);
    }

    SectionHeaderViewHolder viewHolder = new SectionHeaderViewHolder(view);
    return addSectionRow(view, m_viewType, viewHolder);
  }

  private List<RowHolder> addSectionRow(View _view, int _viewType, ColumnViewHolder _viewHolder) {
    // The single section holder gets the same cell width as other rows, then is returned as the
    // row's only holder.
    updateCellWidth(_view, _viewType, _viewHolder);
    List<RowHolder> result = new ArrayList<RowHolder>();
    result.add(_viewHolder);
    return result;
  }

  public final RecyclerView.ViewHolder createSectionViewHolder(ViewGroup parent, int viewType) {
    return createViewHolderWithDefaults(parent, viewType, 2131625079);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return viewType == 16
        ? createSectionViewHolder(parent, viewType)
        : super.onCreateViewHolder(parent, viewType);
  }

  /**
   * Any column change triggers a full refresh and is reported as handled; the arguments are not
   * used.
   */
  @Override public boolean onColumnChanged(ColumnSpec oldFactory, Boolean fixedColumn, boolean usePersistedOrder, boolean triggerUpdate) {
    refreshAll();

    return true;
  }

  public static class SectionHeaderViewHolder extends ColumnViewHolder {

    /**
     * These titles are read once, when the class is loaded, and are shared by every section
     * holder.
     */
    public static final String longPositionsTitle = ResourceStrings.getString(2132084831);
    public static final String shortPositionsTitle = ResourceStrings.getString(2132085828);
    public final TextView titleView;

    public SectionHeaderViewHolder(View _view) {
      super(_view);
      titleView = (TextView) _view.findViewById(R.id.sectionTitle);
      FixedColumnRowLayout fixedColumnLayout = (FixedColumnRowLayout) _view.findViewById(R.id.sectionTitleLayout);
      // Section headers do not show the fixed-column part of the row layout.
      fixedColumnLayout.setFixedColumnVisible(false);
    }

    @Override
    public void bind(TableRow tableRow) {
      if (tableRow instanceof OptionExerciseListRow) {
        OptionExerciseListSectionRowType rowType = ((OptionExerciseListRow) tableRow).getSectionRowType();
        // Any section type other than long or short, including null, gives an empty title.
        titleView.setText(rowType == OptionExerciseListSectionRowType.LONG_POSITIONS_SECTION
            ? longPositionsTitle
            : (rowType == OptionExerciseListSectionRowType.SHORT_POSITIONS_SECTION ? shortPositionsTitle : ""));
      }
    }
  }

  public OptionExerciseListTableModel getPortfolioModel() {
    return (OptionExerciseListTableModel) getModel();
  }

  @Override
  public TableModel createModel(FixedColumnTableAdapter adapter) {
    // The list is sorted as the portfolio is (the persisted sort field).
    return new OptionExerciseListTableModel((OptionExerciseListAdapter) adapter,
        UPortfolioType.OPTION_EXERCISE, PersistentSettings.instance.getPortfolioSorting(), !AppType.impact(), 0, 0, null, null);
  }

  @Override
  public ExpandLogic createExpandLogic() {
    return new OptionExerciseRowFactory();
  }

  @Override
  public int getMinCellWidth() {
    return AppType.impact() ? ResourceStrings.getDimension(2131165741) : super.getMinCellWidth();
  }

  private class OptionExerciseRowFactory extends ExpandLogic {

    @Override
    public ColumnViewHolder createHolderFor(View _view, TableRow tableRow) {
      return createRowHolder(_view, ((OptionExerciseListRow) tableRow));
    }

    public ColumnViewHolder createRowHolder(View view, OptionExerciseListRow tableRow) {
      return new DualQuoteViewHolder(view, true);
    }

    public void onRowClicked(OptionExerciseListRow row) {
      toggleRow(row);
    }

    @Override
    public ColumnViewHolder createViewHolder(View _view, int _viewType) {
      // The expanded-row stub is looked up through the row view's parent, not inside the row view
      // itself.
      final View target = ((ViewGroup) _view.getParent()).findViewById(R.id.expandedRowStub);
      return new DualQuoteViewHolder(_view, true) {
        @Override public void bind(TableRow tableRow) {
          super.bind(tableRow);
          ExpandableRow row1 = (ExpandableRow) tableRow.getOwner();
          // A row without an owner counts as collapsed, so its stub is hidden.
          boolean isExpanded = row1 == null ? false : row1.getRowState().getExpansion().isExpanded();
          BaseUIUtil.setVisibleOrGone(target, isExpanded);
        }
      };
    }

    @Override public boolean processRows(int viewType, List pendingUpdates) {
      boolean result = super.processRows(viewType, pendingUpdates);
      // The filter runs after the base has applied the pending updates, so new rows are filtered
      // too. The base result is returned unchanged.
      getPortfolioModel().applyFilter(getFilterText());
      return result;
    }

    @Override public ActivityHandle activityHandle() {
      return getPortfolioContext().getActivityHandle();
    }

    @Override public void onRefresh() {
      refreshRows();
    }

    /**
     * Delegates to the typed overload, which toggles the row's expanded state.
     */
    @Override public void onRowClicked(TableRow tableRow) {
      onRowClicked((OptionExerciseListRow) tableRow);
    }
  }
}

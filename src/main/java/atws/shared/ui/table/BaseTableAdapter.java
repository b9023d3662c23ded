/*
 * Adapts a list of TableRow objects to an Android ListView, inflating one view per row whose cells
 * and header row are laid out from a TableLayout of column specs. Rows come from loadRows, are
 * sorted into cachedRows by the SortHelper, are optionally filtered into filteredRows, and
 * getDisplayRows then feeds getCount, getItem and getView. Each row view carries a holder list as
 * its tag, headed by a LayoutVersionHolder, so a recycled view is rebuilt only when its layout id
 * or version has changed. Refresh requests funnel into scheduleUpdate, which can pace redraws
 * through a Handler message, and viewport checks skip refreshes for rows that are off screen.
 */
package atws.shared.ui.table;

import profiling.CallTimer;
import common.StringUtils;

import app.ids.ColorIds;
import app.ids.DimenIds;
import app.ids.DrawableIds;
import app.ids.ViewIds;
import app.ids.LayoutIds;

import resources.ResourceStrings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.lifecycle.LifecycleOwner;

import atws.activity.base.ActivityCallbacks;
import atws.shared.sydalio.WebAppColumn;
import atws.shared.ui.component.PerfLogger;
import atws.shared.util.AccessibilityUtil;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.ScreenMetrics;

import control.ControlRegistry;

import experiments.ExperimentFlags;

import sorting.SortHelper;

import actions.RowAction;

import rows.TableRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import utils.Logger;
import utils.TwsLocalBroadcastObserver;

/**
 * Subclasses customize it by overriding hooks such as loadRows, tableLayoutOf, layoutIdOf,
 * createExpandLogic, getRowViewType and isRowTypeMismatch; the base versions return the table's
 * own row list, the single table layout, rowLayoutId, ExpandLogic.NULL, 0 and false.
 */
public abstract class BaseTableAdapter
        extends BaseAdapter
        implements TableCallbacks, TableListAdapter {

  public final LayoutInflater inflater;
  public final TableHost host;
  public final TableLayout layout;
  public final int rowLayoutId;
  /**
   * Passed through getChildRowsCount to createRowHolders as the layout that ChildRowsHolder
   * inflates; 0 means no child rows holder is added.
   */
  public int childRowsLayoutId;
  public ListView listView;
  /**
   * Sorted rows from the last refreshCachedRows or applySorting; null makes getRows fall back to
   * loadRows, unsorted.
   */
  public List cachedRows;
  /**
   * Built by applyRowFilter from getRows; whenever rowFilter is set, getDisplayRows returns this
   * list rather than all rows.
   */
  public List filteredRows;
  public Predicate rowFilter;
  public final ExpandLogic expandLogic;
  public final SortHelper sortManager;
  /**
   * Set when scheduleUpdate arrives while a pace message is queued; the paceHandler callback runs
   * a single update for all such calls and clears it. It is volatile so a write from one thread is
   * seen by the handler on another.
   */
  public volatile boolean pendingPacedUpdate;
  /**
   * Both runnables call prepareUpdate and then notifyDataSetChanged, and the update one also logs
   * in interactive login; they are held in fields so the same instance is posted every time.
   */
  public Runnable updateRunnable = this::updateRows;
  public Runnable redrawRunnable = this::redrawRows;
  public Drawable background = null;

  /**
   * -1 in viewPortStart means no viewport is set; hasViewPort, redrawIfVisible and redrawRowsAt
   * test exactly this value. setViewPort sets both ends, and both edges count as inside.
   */
  public int viewPortStart = -1;
  public int viewPortEnd = -1;
  /**
   * Minimum milliseconds between paced updates; 0 makes every scheduleUpdate redraw at once.
   */
  public long pace = 0;
  /**
   * Row count seen by the previous scheduleUpdate; starting at -1 makes the first call update
   * immediately, and any change in count bypasses pacing.
   */
  public int lastRowCount = -1;
  /**
   * Static switch shared by all tables: when true, setPace returns early and pace keeps its
   * current value.
   */
  public static boolean paceDisabled;

  public BaseTableAdapter(Activity activity, int rowLayoutId, TableLayout layout) {
    this(new TableHost.ActivityHost(activity), rowLayoutId, layout);
  }

  /**
   * A one-column table of an activity; childRowsLayoutId is the layout of the rows' child rows
   * (getChildRowsCount), 0 when they have none.
   */
  public BaseTableAdapter(Activity activity, int rowLayoutId, int childRowsLayoutId, ColumnSpec column) {
    this(activity, rowLayoutId, new TableLayout(TableLayout.columnsOf(column)));
    this.childRowsLayoutId = childRowsLayoutId;
  }

  public BaseTableAdapter(ActivityCallbacks actCb, int rowLayoutId, TableLayout layout) {
    this(new TableHost.FragmentHost(actCb), rowLayoutId, layout);
  }

  /**
   * The host provides the activity for the inflater, sort helper and background drawable.
   * createExpandLogic and createSortHelper are called from here, so a subclass override runs
   * before that subclass's own field initializers.
   */
  public BaseTableAdapter(TableHost host, int rowLayoutId, TableLayout layout) {
    this.host = host;
    this.rowLayoutId = rowLayoutId;
    this.layout = layout;
    Activity actv = host.getActivity();
    inflater = (LayoutInflater) actv.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    expandLogic = createExpandLogic();
    if (expandLogic == null) {
      Logger.warning("m_expandLogic == null is deprecated! Please use TableExpandLogic.NULL instead of null.");
    }
    sortManager = createSortHelper(actv);
    background = AppCompatResources.getDrawable(actv, DrawableIds.table_control_background);

    // The observer is registered only when the host has a view lifecycle owner; each
    // "atws.INSET_CHANGE" local broadcast then reaches onInsetChanged, which forces the header to
    // be laid out again.
    LifecycleOwner owner = host.getViewLifecycleOwner();
    if (owner != null) {
      owner.getLifecycle().addObserver(new TwsLocalBroadcastObserver(
          Collections.singletonList("atws.INSET_CHANGE"),
          (Function2<Context, Intent, Unit>) (context, intent) -> onInsetChanged(context, intent)
      ));
    }
  }

  /**
   * The pace setting allows notifications to be spaced out at a minimum duration.
   *
   * @param milliseconds
   *            The minimum number of milliseconds between notifications.
   */
  public void setPace(long milliseconds) {
    if (paceDisabled) {
      return;
    }
    // If the pace changes while a pace message is queued, the message is re-sent with the new
    // delay counted from now; for example, a change from 1000 to 200 during a wait fires 200 ms
    // later. Without a queued message, only the field changes, and the new pace takes effect on
    // the next scheduleUpdate.
    if (milliseconds != pace && paceHandler.hasMessages(1)) {
      paceHandler.removeMessages(1);
      paceHandler.sendEmptyMessageDelayed(1, milliseconds);
    }
    pace = milliseconds;
    if (ControlRegistry.isInteractiveLogin()) {
      logDebug("Pace set to:" + milliseconds, false);
    }
  }

  private void updateRows() {
    prepareUpdate();
    notifyDataSetChanged();
    if (ControlRegistry.isInteractiveLogin()) {
      logDebug("Update", false);
    }
  }

  private void redrawRows() {
    prepareUpdate();
    notifyDataSetChanged();
  }

  /**
   * Inflates the title header cell layout into the header container, centered vertically at its
   * start, so header cells have a title cell to align their baseline with in applyColumnWidth.
   */
  private void addSpacerRow(ViewGroup rowContainerView) {
    View rv = inflater.inflate(LayoutIds.title_header_cell, rowContainerView, false);
    rowContainerView.addView(rv);
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rv.getLayoutParams();
    lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
    lp.addRule(RelativeLayout.ALIGN_PARENT_START);
  }

  /**
   * Fills the width left over after the header cells. For example, screen 1080, padding 40,
   * totalWidth 900 and trailing space 0 give a spacer 140 wide; when totalWidth exceeds the
   * available width no spacer is added.
   */
  public void addTrailingSpacer(ViewGroup rowContainerView, int totalWidth) {
    if (rowContainerView != null) {
      int columnsCount = rowContainerView.getChildCount();
      int availableWidth = ScreenMetrics.getScreenWidthOf(host.getActivity()) - horizontalPadding(rowContainerView);
      if (totalWidth <= availableWidth) {
        int spacerWidth = availableWidth - totalWidth + getTrailingSpace();
        if (spacerWidth > 0) {
          View spacerView = new View(rowContainerView.getContext());
          rowContainerView.addView(spacerView);
          RelativeLayout.LayoutParams spacerLayoutParams = (RelativeLayout.LayoutParams) spacerView.getLayoutParams();
          spacerLayoutParams.width = spacerWidth;
          spacerLayoutParams.height = 10;
          // Header cell ids count up by index from the base used in layoutColumns, and this offset
          // is two lower, so with a title cell ahead of n header cells the spacer is placed after
          // the last header cell.
          spacerLayoutParams.addRule(RelativeLayout.END_OF, columnsCount + 1862861107);
        }
      }
    }
  }

  /**
   * Sum of left and right padding; callers subtract it from the screen width before splitting that
   * width among the columns.
   */
  public static int horizontalPadding(ViewGroup rowContainerView) {
    return rowContainerView.getPaddingRight() + rowContainerView.getPaddingLeft();
  }

  /**
   * With no containing view, the header row container is looked up through the host. The shared
   * background drawable is re-applied on every call.
   */
  public final ViewGroup findRowContainer(View containingView) {
    ViewGroup rowContainerView = (ViewGroup) (containingView == null ? findViewById(ViewIds.headerRowContainer) : containingView.findViewById(ViewIds.headerRowContainer));
    if (rowContainerView != null) {
      rowContainerView.setBackground(background);
    }
    return rowContainerView;
  }

  /**
   * Splits the width that percent columns leave unused among them. For example, screen and table
   * width 1000, no padding, no fixed widths and two scrollable columns at 40% each give 800 used,
   * so (1000 - 800) / 2 = 100 extra per column. The result is 0 when there are no scrollable
   * columns or nothing is left over.
   */
  public int computeExtraColumnWidth(List layoutColumns, ViewGroup container) {
    int padding = horizontalPadding(container);
    int totalWidthTmp = getScreenWidth(host.getActivity()) - padding;
    int totalWidth = ScreenMetrics.getScreenWidthOf(host.getActivity()) - padding;
    for (ColumnSpec column : (List<ColumnSpec>) layoutColumns) {
      // Fixed widths of every column, scrollable or not, are removed before the percents are
      // applied.
      totalWidthTmp -= column.getFixedWidth();
    }
    int totalWidthPercents = 0;
    int widthColumnsCount = 0;
    for (ColumnSpec column : (List<ColumnSpec>) layoutColumns) {
      if (column.isScrollable()) {
        totalWidthPercents += column.getWidthPercent() * totalWidthTmp / 100;
        widthColumnsCount++;
      }
    }
    return widthColumnsCount > 0 && totalWidth > totalWidthPercents ? ((totalWidth - totalWidthPercents) / widthColumnsCount) : 0;
  }

  /**
   * Rebuilds the header row for the scrollable columns only; fixed columns' headers are sized by
   * applyColumnWidths. It does nothing when the table width is not positive. The container is
   * prepared lazily at the first scrollable column, so a layout without scrollable columns leaves
   * it untouched apart from the trailing spacer call.
   */
  public final void layoutColumns(View containingView, TableLayout rowLayout) {
    int width = getScreenWidth(host.getActivity());
    if (width <= 0) {
      return;
    }
    List layoutColumns = (rowLayout == null ? layout : rowLayout).getColumns();
    int verticalPadding = ResourceStrings.getDimension(DimenIds.headerCellVerticalPadding);
    Map<ColumnSpec, TextView> headerCells = new HashMap<>();
    ViewGroup rowContainerView = null;
    View titleHeaderCell = null;
    int totalWidth = 0;
    // Index is used to identify header cells.
    int cellIndex = 0;
    int extraColumnsWidth = 0;
    for (ColumnSpec column : (List<ColumnSpec>) layoutColumns) {
      if (!column.isScrollable()) {
        continue;
      }
      if (rowContainerView == null) {
        rowContainerView = findRowContainer(containingView);
        if (rowContainerView == null) {
          continue;
        }
        // Top and bottom padding are cleared so that vertical spacing comes from the cells' own
        // padding set below.
        rowContainerView.setPaddingRelative(rowContainerView.getPaddingStart(), 0, rowContainerView.getPaddingEnd(), 0);
        // The title cell is fetched before removeAllViews and then re-added, so it survives the
        // rebuild as the first child.
        titleHeaderCell = rowContainerView.findViewById(ViewIds.titleHeaderCell);
        rowContainerView.removeAllViews();
        extraColumnsWidth = computeExtraColumnWidth(layoutColumns, rowContainerView);
        // Column widths below are computed from the width left after the container's padding.
        width -= horizontalPadding(rowContainerView);
        if (titleHeaderCell != null) {
          rowContainerView.addView(titleHeaderCell);
          titleHeaderCell.setPaddingRelative(titleHeaderCell.getPaddingStart(), verticalPadding, titleHeaderCell.getPaddingEnd(), verticalPadding);
        }
      }
      // When the container had no title cell, a spacer title cell is added once, before the first
      // header cell, and given the same vertical padding.
      if (titleHeaderCell == null && cellIndex == 0) {
        addSpacerRow(rowContainerView);
        titleHeaderCell = rowContainerView.findViewById(ViewIds.titleHeaderCell);
        titleHeaderCell.setPaddingRelative(titleHeaderCell.getPaddingStart(), verticalPadding, titleHeaderCell.getPaddingEnd(), verticalPadding);
      }
      View headerView = createHeaderCell(column);
      TextView headerCell = (TextView) headerView.findViewById(column.getHeaderCellId());
      if (headerCell != null) {
        headerCells.put(column, headerCell);
      }
      // The index-based id is what applyColumnWidth and addTrailingSpacer use to chain cells one
      // after another.
      headerView.setId(1862861109 + cellIndex);
      rowContainerView.addView(headerView);
      // For example, width 1000 after padding, 30%, extra 50 and fixed width 0 give 350;
      // totalWidth accumulates these values for the trailing spacer.
      int columnWidth = column.getWidthPercent() * width / 100 + extraColumnsWidth + column.getFixedWidth();
      totalWidth += columnWidth;
      applyColumnWidth(rowContainerView, headerView, columnWidth);
      // The column receives its header TextView, or null when the header layout had none.
      column.setHeaderView(headerCell);
      cellIndex++;
    }
    addTrailingSpacer(rowContainerView, totalWidth);

    if (getLayout().isHeaderTextAutoSized()) {
      BaseFixedColumnTableRowAdapter.adjustHeaderTextSize(headerCells, host);
    }
  }

  /**
   * Sets the width of one header cell and anchors it: the only child aligns to the parent start,
   * and any other cell is placed after the view whose id is one below its own, the preceding
   * header cell. A TextView cell also aligns its baseline with the title cell and gets header
   * padding.
   */
  private static void applyColumnWidth(ViewGroup rowContainerView, View columnContainer, int columnWidth) {
    RelativeLayout.LayoutParams headerCellLayoutParams = (RelativeLayout.LayoutParams) columnContainer.getLayoutParams();
    headerCellLayoutParams.width = columnWidth;
    if (columnContainer instanceof  TextView) {
      headerCellLayoutParams.addRule(RelativeLayout.ALIGN_BASELINE, ViewIds.titleHeaderCell);
      columnContainer.setPaddingRelative(columnContainer.getPaddingStart(), ResourceStrings.getDimension(DimenIds.headerCellTopPadding), columnContainer.getPaddingEnd(), ResourceStrings.getDimension(DimenIds.headerCellVerticalPadding));
    }
    int childCount = rowContainerView.getChildCount();
    if (childCount == 1) {
      headerCellLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
    } else {
      headerCellLayoutParams.addRule(RelativeLayout.END_OF, columnContainer.getId() - 1);
    }
  }

  /**
   * Inflated without a parent, so the view only gets layout params when layoutColumns adds it to
   * the header container, before applyColumnWidth casts them.
   */
  public View createHeaderCell(ColumnSpec col) {
    int resId = col.getHeaderLayout();
    View rv = inflater.inflate(resId, null, false);
    TextView headerCell = (TextView) rv.findViewById(col.getHeaderCellId());
    // A header layout without the column's header cell is logged, and that column is then neither
    // bound to sorting nor marked as an accessibility header.
    if (headerCell == null) {
      Logger.error("no headerCell for column " + col.getName() + " found");
    } else {
      sortManager.bindHeaderCell(headerCell, col);
      AccessibilityUtil.markAsHeader(headerCell);
    }
    return rv;
  }

  /**
   * Creates one holder per column of the row layout and appends each to holders. Scrollable
   * columns are inflated into the row container, which is cleared and sized once at the first such
   * column; a row view without a container skips its scrollable columns. Fixed columns bind to
   * views already present in the row layout.
   */
  public void inflateCells(View rowView, TableRow row, TableLayout rowLayout, List holders) {
    List layoutColumns = rowLayout.getColumns();
    int width = getScreenWidth(host.getActivity());
    // Whether cells may take text styling is decided once for the whole column list.
    boolean acceptTextFormatting = WebAppColumn.acceptsTextFormatting(layoutColumns);
    int extraColumnsWidth = 0;
    ViewGroup rowContainerView = null;
    for (ColumnSpec column : (List<ColumnSpec>) layoutColumns) {
      ColumnViewHolder holder;
      boolean scrollableColumn = column.isScrollable();
      if (scrollableColumn) {
        if (rowContainerView == null) {
          rowContainerView = (ViewGroup) rowView.findViewById(ViewIds.rowContainer);
          if (rowContainerView == null) {
            continue;
          }
          rowContainerView.removeAllViews();
          extraColumnsWidth = computeExtraColumnWidth(layoutColumns, rowContainerView);
          width -= horizontalPadding(rowContainerView);
        }
        int cellLayout = column.getCellLayout();
        View rv = inflater.inflate(cellLayout, rowContainerView, false);
        // In interactive login, inflations are counted and logged once per window longer than a
        // second, after which the count restarts.
        if (ControlRegistry.isInteractiveLogin()) {
          inflatedCellsCount++;
          long time = System.currentTimeMillis();
          if (time - timeStarted > 1000l) {
            logDebug("inflated " + inflatedCellsCount + " cells in " + (time - timeStarted) + "ms", true);
            inflatedCellsCount = 0;
            timeStarted = time;
          }
        }
        rowContainerView.addView(rv);
        holder = createCell(column, rv, acceptTextFormatting);
        if (holder instanceof FixedColumnViewHolder) {
          FixedColumnViewHolder fixedHolder = (FixedColumnViewHolder) holder;
          // Fixed holders receive the row width after the container's padding is removed.
          fixedHolder.setFixedColumn(width);
        }

        rv.setId(1862861109);
        BaseUIUtil.setTestId(rv, null, column.getName() + ".cell");
        ViewGroup.LayoutParams layoutParams = rv.getLayoutParams();
        // For example, 25% of 1000 with 60 extra gives a cell 310 wide.
        layoutParams.width = column.getWidthPercent() * width / 100;
        layoutParams.width += extraColumnsWidth;
      } else {
        // Non-scrollable cells bind to the row view itself, and their container is stretched to
        // the full screen width.
        holder = createCell(column, rowView, acceptTextFormatting);
        View columnContainer = holder.getColumnContainer(rowView, row);
        if (columnContainer != null) {
          ViewGroup.LayoutParams layoutParams = columnContainer.getLayoutParams();
          layoutParams.width = ScreenMetrics.getScreenWidthOf(host.getActivity());
        }
      }
      BaseUIUtil.setRowWidth(rowView, ScreenMetrics.getScreenWidthOf(host.getActivity()));
      // Cells that can use it are also told the extra width so their content can widen.
      if (extraColumnsWidth > 0 && holder instanceof WidthAwareCell) {
        WidthAwareCell widthAwareCell = (WidthAwareCell) holder;
        widthAwareCell.addExtraWidth(extraColumnsWidth);
      }
      holders.add(holder);
    }
  }

  /**
   * Drops the saved sort column and order for every layout key, across all tables, since the maps
   * are static.
   */
  public static void clearSavedSorting() {
    sortColumnByLayout.clear();
    sortAscendingByLayout.clear();
  }

  /**
   * The sort runs on the UI thread over the displayed rows, which the expand logic reorders.
   */
  public void sortByColumn(final String colName, final int order) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        expandLogic.sort(getDisplayRows(), colName, order);
      }
    });
  }

  /**
   * Re-lays out the header when the table layout version changed or force is set. The container's
   * tag holds a LayoutVersionHolder of the last layout applied, so repeated calls with an
   * unchanged version return early.
   */
  public void updateLayout(View containingView, TableRow row, boolean force) {
    View rowContainer = findRowContainer(containingView);
    if (rowContainer != null) {
      LayoutVersionHolder holder = (LayoutVersionHolder) rowContainer.getTag();
      if (!force && holder != null && holder.getVersion() == layout.getVersion()) {
        return;
      }
      rowContainer.setTag(new LayoutVersionHolder(layout));
      // A table whose rows are not clickable collapses the header container to zero height, while
      // still laying out its columns.
      if (!isRowClickable()) {
        ViewGroup.LayoutParams params = rowContainer.getLayoutParams();
        params.height = 0;
        rowContainer.setLayoutParams(params);
      }
    }
    TableLayout rowLayout;
    // Without a row, the table's own header is laid out, with fixed headers sized to the screen
    // width; with a row, that row's layout is used.
    if (row == null) {
      applyColumnWidths(ScreenMetrics.getScreenWidthOf(host.getActivity()));
      rowLayout = null;
    } else {
      rowLayout = tableLayoutOf(row);
    }
    layoutColumns(containingView, rowLayout);
  }

  /**
   * Element 0 of the tag list is the LayoutVersionHolder that createRowHolders always puts first.
   * A missing tag counts as a mismatch; otherwise the layout id is compared first, then the
   * version.
   */
  public final boolean isLayoutVersionMismatch(TableRow row, View view) {
    ArrayList holders = (ArrayList) view.getTag();
    if (holders == null) {
      return true;
    }
    LayoutVersionHolder layoutVerHolder = (LayoutVersionHolder) holders.get(0);
    TableLayout rowLayout = tableLayoutOf(row);

    String rowLayoutId = rowLayout.getLayoutId();
    if (!StringUtils.areEqual(rowLayoutId, layoutVerHolder.getLayoutId())) {
      logDebug("layoutVerNotMatched: layout are different: rowLayout=" + rowLayoutId + "; LayoutVersionHolder=" + layoutVerHolder, true);
      return true;
    }
    int rowLayoutVersion = rowLayout.getVersion();
    if (rowLayoutVersion != layoutVerHolder.getVersion()) {
      logDebug("layoutVerNotMatched: same layout but different versions rowLayout.version=" + rowLayoutVersion + "; LayoutVersionHolder=" + layoutVerHolder, true);
      return true;
    }
    return false;
  }

  private static void logDebug(String event, boolean trace) {
    Logger.log("BaseTableAdapter:" + event, trace);
  }

  /**
   * Start of the current one-second window and the number of cells inflated in it, used only by
   * the interactive-login log in inflateCells.
   */
  public long timeStarted = System.currentTimeMillis();
  public int inflatedCellsCount = 0;

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    TableRow row = getItem(position);
    boolean layoutVerNotMatched = convertView != null && isLayoutVersionMismatch(row, convertView);
    boolean rowTypeNotMatched   = convertView != null && isRowTypeMismatch(row, convertView);
    ArrayList inHolders = convertView == null ? null : (ArrayList) convertView.getTag();
    ArrayList holders;
    View rowView;
    try {
      // A recycled view is rebuilt when the layout changed or the row type differs; otherwise its
      // existing holders are rebound.
      if (convertView == null || layoutVerNotMatched || rowTypeNotMatched) {
        // A layout change alone keeps the row view and only empties its cell container before new
        // holders are made; a type change inflates a fresh view from layoutIdOf.
        if (layoutVerNotMatched && !rowTypeNotMatched) {
          //just remove old cells and add again
          ViewGroup container = (ViewGroup) convertView.findViewById(ViewIds.rowContainer);
          if (container != null) {
            container.removeAllViews();
          }
          rowView = convertView;
        } else {
          rowView = inflater.inflate(layoutIdOf(row), parent, false);
        }
        holders = createRowHolders(rowView, row);
        rowView.setTag(holders);
        if (ControlRegistry.isInteractiveLogin()) {
          logDebug("Table row inflated", true);
        }
      } else {
        rowView = convertView;
        holders = inHolders;
      }
      // On a selected row the warning badge is hidden and the pencil is shown and passed to
      // onRowViewCreated; an unselected row is the reverse.
      boolean isSelected = isRowSelected(row);
      View warningBadge = rowView.findViewById(ViewIds.warning);
      if (warningBadge != null) {
        warningBadge.setVisibility(isSelected ? View.GONE : View.VISIBLE);
      }
      warningBadge = rowView.findViewById(ViewIds.pencil);
      if (warningBadge != null) {
        if (isSelected) {
          warningBadge.setVisibility(View.VISIBLE);
          onRowViewCreated(warningBadge);
        } else {
          warningBadge.setVisibility(View.GONE);
        }
      }
      if (ExpandLogic.isEnabled(expandLogic)) {
        applyExpandIndicator(row, rowView);
      }
      bindCells(rowView, row, holders, position);
      return rowView;
    } catch (NullPointerException npe) {
      Logger.error("bz80887 error: position=" + position + "; row=" + row);
      Logger.error(" layoutVerNotMatched=" + layoutVerNotMatched
          + "; rowTypeNotMatched=" + rowTypeNotMatched + "; convertView=" + convertView);
      if (convertView != null && inHolders != null) {
        Logger.error(" inHolders=" + inHolders);
        Logger.error(" rowLayout=" + tableLayoutOf(row));
        Logger.error(" holders=" + (ArrayList) convertView.getTag());
      }
      throw npe;
    }
  }

  /**
   * The expand button is shown only for rows that have children.
   */
  public void applyExpandIndicator(TableRow row, View rowView) {
    View warningView = rowView.findViewById(ViewIds.expandCollapseButton);
    if (warningView != null) {
      warningView.setVisibility(row.hasChildren() ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * The holder list starts with a LayoutVersionHolder and is sized for the columns plus the
   * version and expand holders. The expand holder, and after it a child rows holder, are added
   * only for expandable rows when expand logic is enabled, and the child rows holder also requires
   * the childRowsEnabled flag and a non-zero layout id.
   */
  public final ArrayList createRowHolders(View rv, TableRow row) {
    ArrayList rowHolders;
    TableLayout rowLayout = tableLayoutOf(row);
    rowHolders = new ArrayList<>(rowLayout.getColumns().size() + 2);
    rowHolders.add(new LayoutVersionHolder(rowLayout));
    try {
      inflateCells(rv, row, rowLayout, rowHolders);
      if (row.isExpandable() && ExpandLogic.isEnabled(expandLogic)) {
        ColumnViewHolder expandCollapseHolder = expandLogic.createHolder(rv, row);
        if (expandCollapseHolder != null) {
          rowHolders.add(expandCollapseHolder);
          if (ExperimentFlags.childRowsEnabled()) {
            int layoutId = getChildRowsCount();
            if (layoutId != 0) {
              ColumnViewHolder childRowsHolder = createChildRowsHolder(rv, rowLayout, layoutId);
              if (childRowsHolder != null) {
                rowHolders.add(childRowsHolder);
              }
            }
          }
        }
      }

    } catch (NullPointerException npe) {
      Logger.exception(npe);
      // On failure only the LayoutVersionHolder at index 0 is kept, so isLayoutVersionMismatch can
      // still read the tag.
      rowHolders.subList(1, rowHolders.size()).clear();
    }
    return rowHolders;
  }

  /**
   * Hook run before every notifyDataSetChanged issued by updateRunnable and redrawRunnable.
   */
  public void prepareUpdate() {
  }

  @Override
  public boolean isRowSelected(TableRow row) {
    return row.isSelected();
  }

  public Activity getActivity() {
    return host.getActivity();
  }

  public ExpandLogic getExpandLogic() {
    return expandLogic;
  }

  /**
   * Asks the expand logic, which uses the displayed rows rather than all rows.
   */
  public boolean isRowExpanded(int position) {
    return expandLogic.isExpanded(position, getDisplayRows());
  }

  public SortHelper getSortManager() {
    return sortManager;
  }

  public TableLayout getLayout() {
    return layout;
  }

  public List getColumns() {
    return layout.getColumns();
  }

  /**
   * Use this to notify about changes in a single row.
   *
   * @param row
   *               The row that has changed.
   */
  public void notifySingleRow(final TableRow row) {
    // A visible row is redrawn in place by calling getView on its existing child view, which
    // avoids notifyDataSetChanged. Rows off screen are skipped; without a list view, or when the
    // row is not found among the displayed rows, the request falls back to scheduleRowRefresh.
    if (PerfLogger.enabled) {
      updateTrace.start();
    }

    if (listView != null) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (PerfLogger.enabled) {
            notifyTrace.start();
          }
          int rowPosition = getDisplayRows().indexOf(row);
          if (rowPosition >= 0) {
            int firstVisibleItem = listView.getFirstVisiblePosition();
            if (rowPosition < firstVisibleItem || rowPosition > listView.getLastVisiblePosition()) {
              if (PerfLogger.enabled) {
                invisibleSkipCount++;
              }
            } else if (rowUpdateEnabled) {
              // Child views are indexed from the first visible position; for example, row 12 with
              // first visible row 10 is child 2.
              View changedView = listView.getChildAt(rowPosition - firstVisibleItem);
              if (changedView != null) {
                // A view carrying rowAdapterTag is not rebound here; a whole-table update is
                // scheduled instead.
                if (changedView.getTag(ViewIds.rowAdapterTag) == null) {
                  getView(rowPosition, changedView, listView);
                } else {
                  Logger.warning("list-adapter not in sync, notifySingleRow ignored");
                  scheduleUpdate();
                }
              }
            } else {
              scheduleUpdate();
            }
          } else {
            // position is invalid, so the list is probably not in sync - recover it
            scheduleRowRefresh(row);
          }
          if (PerfLogger.enabled) {
            notifyTrace.stop();
          }
        }
      });
    } else {
      scheduleRowRefresh(row);
    }

    if (PerfLogger.enabled) {
      updateTrace.stop();
    }
  }

  /**
   * The Handler(Callback) constructor binds to the looper of the thread that constructs the
   * adapter. Message 1 marks the end of a pace interval; when it fires, one update runs if any was
   * held back, and no new message is posted.
   */
  public final Handler paceHandler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      if (getActivity() == null) {
        // was not initialized
        return true;
      }
      boolean updatePending = pendingPacedUpdate;
      pendingPacedUpdate = false;
      if (updatePending) {
        updateRunnable.run();    //update without pace
        if (ControlRegistry.isInteractiveLogin()) {
          logDebug("Table paced update executed", true);
        }
      }
      return true;
    }
  });

  /**
   * To be used when the whole may have changed.
   */
  public void scheduleUpdate() {
    // Pacing example with pace 500 and an unchanged count: a call at 0 ms updates at once and
    // queues message 1 for 500 ms; calls at 100 and 200 ms only set pendingPacedUpdate; at 500 ms
    // the handler runs one update. A call after that updates at once and starts a new interval.
    int count = getCount();
    if (count != lastRowCount) {
      if (ControlRegistry.isInteractiveLogin()) {
        logDebug("rows num changed - notify without pace (" + lastRowCount + "->" + count + ")", true);
      }
      runOnUiThread(updateRunnable);
    } else if (pace == 0) {
      runOnUiThread(updateRunnable);
    } else {
      if (!paceHandler.hasMessages(1)) {
        runOnUiThread(updateRunnable);
        pendingPacedUpdate = false;
        paceHandler.sendEmptyMessageDelayed(1, pace);
        if (ControlRegistry.isInteractiveLogin()) {
          logDebug("Table executed pacer started", true);
        }
      } else {
        pendingPacedUpdate = true;
      }
    }
    // Recorded on every path, so only a change since the previous call skips pacing.
    lastRowCount = count;
  }

  /**
   * Redraws if the given row position is in the current viewport, or always when no viewport is set.
   * 
   * @param modelId
   */
  public void redrawIfVisible(final int modelId) {
    // Without a viewport, the update is scheduled from the calling thread; otherwise the position
    // is checked against the viewport on the UI thread.
    if (viewPortStart == -1) {
      scheduleUpdate();
      return;
    }
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        if (isRowInViewPort(modelId)) {
          scheduleUpdate();
        }
      }
    });
  }

  @Override
  public int getItemViewType(int position) {
    // Defaults to 0 for every row through viewTypeOf and getRowViewType.
    return viewTypeOf(getItem(position));
  }

  /** The view type of the row; getRowViewType unless a subclass decides here. */
  public int viewTypeOf(TableRow row) {
    return getRowViewType(row);
  }

  /** The rows of a table that keeps its own (filled through getTableRows); a table over a model gives the model's. */
  private final List m_ownRows = new ArrayList();

  /**
   * Base source of rows; it is sorted into cachedRows by refreshCachedRows, and getRows returns it
   * directly while nothing is cached.
   */
  public List loadRows() {
    return m_ownRows;
  }

  /** The list the rows are loaded from, for a table that fills it itself and then calls notifyRowsChanged. */
  public List getTableRows() {
    return loadRows();
  }

  /** The rows changed: they are loaded again and drawn. */
  public void notifyRowsChanged() {
    refreshTable();
  }

  /** The rows are sorted again by the sort helper, filtered and drawn. */
  public void applySort() {
    // The loaded rows are sorted into cachedRows, then the filter is applied, then the list
    // redraws.
    refreshCachedRows();
    applyRowFilter();
    notifyDataSetChanged();
  }

  /** The text of the row that stands for no rows; none unless the table names one. */
  public String getEmptyMessage() {
    return "";
  }

  public int getRowViewType(TableRow row) {
    return 0;
  }

  /**
   * While cachedRows is null, for example after resetCachedRows, the loaded rows are returned in
   * load order.
   */
  public final List getRows() {
    if (cachedRows == null) {
      return loadRows();
    } else {
      return cachedRows;
    }
  }

  private BaseRowFactory m_rowFactory;
  private TableRowAdapter m_rowSelector;

  /** Makes the holders of whole rows and takes their clicks; a table of selectable rows gives a TableRowAdapter. */
  public BaseRowFactory createRowFactory() {
    // Called at most once per adapter, by getRowFactory, which keeps the result.
    return new TableRowAdapter();
  }

  public final BaseRowFactory getRowFactory() {
    if (m_rowFactory == null) {
      m_rowFactory = createRowFactory();
    }
    return m_rowFactory;
  }

  /** Keeps which row is selected: the row factory when it can, else one of the table's own. */
  public final TableRowAdapter getRowSelector() {
    // When the factory is itself a TableRowAdapter it is reused; otherwise a separate one is
    // created on first use and kept.
    BaseRowFactory factory = getRowFactory();
    if (factory instanceof TableRowAdapter) {
      return (TableRowAdapter) factory;
    }
    if (m_rowSelector == null) {
      m_rowSelector = new TableRowAdapter();
    }
    return m_rowSelector;
  }

  /** The index of the first row the filter accepts; -1 when none does. */
  public int findIndex(RowFilter filter) {
    // Indexes into getRows, which ignores the row filter, so with a filter set the result can
    // differ from findRowIndex and from list positions.
    List rows = getRows();
    if (rows != null) {
      for (int i = 0; i < rows.size(); i++) {
        if (filter.accept(rows.get(i))) {
          return i;
        }
      }
    }
    return -1;
  }

  /** The rows are loaded again and drawn. */
  public void refreshTable() {
    resetCachedRows();
    notifyDataSetChanged();
  }

  public void resetCachedRows() {
    cachedRows = null;
  }

  /** The rows, for a caller that changes them and then redraws the table. */
  @Override
  public List getItems() {
    return getRows();
  }

  public List getFilteredRows() {
    return filteredRows;
  }

  /**
   * With a filter set, this returns filteredRows as last built by applyRowFilter, even before a
   * rebuild following a new filter.
   */
  public List getDisplayRows() {
    List rv;
    if (rowFilter != null) {
      rv = filteredRows;
    } else {
      rv = getRows();
    }
    return rv;
  }

  /**
   * Set the view port that the table is currently showing. The range edges are inclusive.
   * 
   * @param viewPortFirstVisibleRow
   *               The index of the first row in the viewport.
   * @param viewPortSize
   *               The size of the port (number of rows).
   */
  public void setViewPort(int viewPortFirstVisibleRow, int viewPortSize) {
    viewPortStart = viewPortFirstVisibleRow;
    // For example, first row 10 with size 5 gives an end of 15, and both 10 and 15 count as
    // inside.
    viewPortEnd = viewPortFirstVisibleRow + viewPortSize;
    if (ControlRegistry.isInteractiveLogin()) {
      logDebug("View port set:" + viewPortStart + "-" + viewPortEnd, false);
    }
  }

  /**
   * Whether a view port is set.
   * 
   * @return true if set, false otherwise.
   */
  public boolean hasViewPort() {
    return viewPortStart != -1;
  }

  /**
   * Without a viewport, or with no positions given, the update is scheduled directly; otherwise
   * one update is scheduled on the UI thread if any position is inside the viewport.
   */
  public void redrawRowsAt(final int[] positions) {
    if (viewPortStart == -1 || positions.length == 0) {
      scheduleUpdate();
    } else {
      runOnUiThread(new Runnable() {

        @Override
        public void run() {
          for (int position : positions) {
            if (isRowInViewPort(position)) {
              scheduleUpdate();
              return;
            }
          }
        }
      });
    }
  }

  /**
   * A position of -1 from indexOf is outside any viewport that starts at 0 or later.
   */
  public final boolean isRowInViewPort(int position) {
    return position <= viewPortEnd && position >= viewPortStart;
  }

  @Override
  public long getItemId(int position) {
    // The id is the position, so it does not follow a row when rows move.
    return position;
  }

  @Override
  public int getCount() {
    return getDisplayRows().size();
  }

  @Override
  public TableRow getItem(int position) {
    // Positions index into the displayed rows, filtered when a filter is set.
    return (TableRow) getDisplayRows().get(position);
  }

  /**
   * The column spec makes its own holder; subclasses can override this to substitute cells.
   */
  public ColumnViewHolder createCell(ColumnSpec column, View parentView, boolean allowTextStyle) {
    return column.createHolder(parentView, allowTextStyle);
  }

  public TableLayout tableLayoutOf(TableRow row) {
    return layout;
  }

  public int layoutIdOf(TableRow row) {
    return rowLayoutId;
  }

  /**
   * Forces a re-sort and filter, invalidates the layout, then schedules a redraw.
   */
  public void refreshAllRows() {
    refreshIfNeeded(true, true);
    scheduleUpdate();
  }

  /**
   * Only the first sorted column found is reset, and refreshView then re-lays out the header.
   */
  public void resetSortedColumn() {
    for (ColumnSpec column : (List<ColumnSpec>) layout.getColumns()) {
      if (column.isSorted()) {
        column.resetSort();
        refreshView();
        break;
      }
    }
  }

  /**
   * Re-sorts and re-filters the rows if sorting is enabled or forced.
   */
  public boolean refreshIfNeeded(boolean updateLayout, boolean force) {
    // Returns whether the rows were re-sorted; force re-sorts even when isSortingEnabled is false.
    boolean rv = isSortingEnabled() || force;
    if (rv) {
      refreshCachedRows();
      applyRowFilter();
      if (updateLayout) {
        getLayout().invalidate();
      }
    }
    return rv;
  }

  public void refreshCachedRows() {
    // Sorting always starts from the freshly loaded rows, not from the previous cache.
    cachedRows = sortManager.sort(loadRows());
  }

  /**
   * If row filtering is enabled apply it.
   */
  public boolean applyRowFilter() {
    // Rebuilds the filtered list from getRows. For example, 5 rows of which 3 pass give 3 rows;
    // the result is true on the first build, or when the size differs from the previous filtered
    // list.
    boolean listChanged = false;
    if (rowFilter != null) {
      List newList = new ArrayList<>();
      for (TableRow row : (List<TableRow>) getRows()) {
        if (rowFilter.test(row)) {
          newList.add(row);
        }
      }
      listChanged = filteredRows == null || filteredRows.size() != newList.size();
      filteredRows = newList;
    }
    return listChanged;
  }

  public boolean isSortingEnabled() {
    return true;
  }

  @Override
  public void refreshView() {
    refreshRow(null);
  }

  public void refreshRow(View convertView) {
    updateRow(convertView, null);
  }

  public void updateRow(View parentView, TableRow row) {
    updateLayout(parentView, row, false);
  }

  /**
   * Binds every holder to the row, including the LayoutVersionHolder. A holder that exposes a
   * nested table view gets that view's header updated through updateRow, without forcing.
   */
  public void bindCells(View parentView, TableRow row, ArrayList holders, int position) {
    for (ColumnViewHolder holder : (ArrayList<ColumnViewHolder>) holders) {
      holder.bind(position, row);
      View cell = holder.getNestedTableView(parentView, row);
      if (cell != null) {
        updateRow(cell, row);
      }
    }
  }

  /**
   * Searches the displayed rows, so the index matches a list position.
   */
  public int findRowIndex(RowFilter filter) {
    List rows = getDisplayRows();
    for (int i = 0; i < rows.size(); i++) {
      TableRow row = (TableRow) rows.get(i);
      if (filter.accept(row)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Apply sorting to row list.
   *
   * @param colName
   *               The name of the column to sort by. Should apply to one of the table columns.
   * @param order
   *               The order of sorting.
   */
  public void applySorting(String colName, Boolean order) {
    // The sort column is set even when colName is null; rows are re-sorted and re-filtered only
    // for a named column.
    ColumnSpec col = layout.findColumn(colName);
    sortManager.setSortColumn(col, order, false);
    if (colName != null) {
      List rows = loadRows();
      cachedRows = sortManager.applySort(rows);
      applyRowFilter();
    }
  }

  @Override
  public boolean onColumnChanged(ColumnSpec spec, Boolean order, boolean isLoadedSorting, boolean isServerSorting) {
    refreshAllRows();
    return true;
  }

  /**
   * When false, the header row container is collapsed.
   */
  public boolean isRowClickable() {
    return true;
  }

  public void runOnUiThread(Runnable action) {
    host.runOnUiThread(action);
  }

  public View findViewById(int id) {
    return host.findViewById(id);
  }

  public View findView(int id) {
    return findViewById(id);
  }

  public void setListView(ListView listView) {
    this.listView = listView;
  }

  /**
   * Returns applyRowFilter's size-based change flag, while the redraw is scheduled regardless.
   */
  public boolean filterAndRedraw() {
    boolean filterApplied = applyRowFilter();
    scheduleUpdate();
    return filterApplied;
  }

  /**
   * Allows filtering out rows from the table when building the list of displayed rows.
   * 
   * @param filter
   *               The filter object to be used whenever a new list is built.
   */
  public void setRowFilter(Predicate filter) {
    // Only stores the predicate; filteredRows is rebuilt on the next applyRowFilter, for example
    // through filterAndRedraw or applySort.
    rowFilter = filter;
  }

  public void restoreSorting(String logicalLayout) {

    // Sorting saved under the key from buildLayoutKey is restored; with nothing saved,
    // applySorting receives null and only clears the sort column.
    String layout = buildLayoutKey(logicalLayout);
    if (StringUtils.isEmpty(layout)) {
      return;
    }

    String sortedColumn = (String) sortColumnByLayout.get(layout);
    Boolean order = (Boolean) sortAscendingByLayout.get(layout);
    applySorting(sortedColumn, order);
  }

  public void saveSorting(String logicalLayout, String colName, Boolean order) {

    // Saved in static maps, so every table with the same layout type and logical layout shares it
    // for as long as the process runs.
    String layout = buildLayoutKey(logicalLayout);
    if (StringUtils.isEmpty(layout)) {
      Logger.error("Failed to save sorting since layout is unknown.");
      return;
    }

    sortColumnByLayout.put(layout, colName);
    sortAscendingByLayout.put(layout, order);
  }

  /**
   * Key is the layout type key, suffixed with "_" and the logical layout when one is given; for
   * example, type key K and logical layout L give "K_L", and an empty logical layout gives "K". It
   * is null when there is no layout.
   */
  private String buildLayoutKey(String logicalLayout) {
    TableLayout columnLayout = getLayout();
    if (columnLayout == null) {
      return null;
    }
    String layout = columnLayout.getLayoutType().getKey();
    if (StringUtils.isNotEmpty(logicalLayout)) {
      layout += "_" + logicalLayout;
    }
    return layout;
  }

  public final ColumnViewHolder createChildRowsHolder(View rv, TableLayout rowLayout, int layout) {
    // Without a child rows container in the row view, an error is logged and no holder is made.
    ViewGroup container = (ViewGroup) rv.findViewById(ViewIds.child_rows_container);
    if (container == null) {
      Logger.error("no child_rows_container found");
      return null;
    }
    return new ChildRowsHolder(container, rowLayout, layout);
  }

  /**
   * Holder that lists a row's children inside the expanded row, keeping one ChildRowHolder per
   * child view in the same order as the row's children.
   */
  public class ChildRowsHolder
          extends ColumnViewHolder {
    public final List childRows = new ArrayList<>();
    public final TableLayout rowLayout;
    public final View container;
    public final ViewGroup childContainer;

    /**
     * The container is emptied and the child layout is inflated into it; because attachToRoot is
     * true, inflate returns the container itself, which is what update shows and hides.
     */
    public ChildRowsHolder(ViewGroup container, TableLayout rowLayout, int layout) {
      super(null);
      this.rowLayout = rowLayout;
      container.removeAllViews();
      this.container = inflater.inflate(layout, container, true);
      childContainer = (ViewGroup) this.container.findViewById(ViewIds.child_rows);
    }

    @Override
    public void update(TableRow row) {
      if (row.hasChildren()) {
        List childRows = row.getChildren();
        int childRowsSize = childRows.size();
        int rowsSize = this.childRows.size();
        int holdersSize = childContainer.getChildCount();
        // The children are rebuilt when the counts of child rows, holders and views differ.
        // Otherwise the existing holders are rebound in place. A row without children clears the
        // previous views and hides the container.
        if (childRowsSize != rowsSize || rowsSize != holdersSize) {
          rebuildChildRows(childRows);
        }
        // After any rebuild, the list sizes match, so each child holder at index i is bound to
        // child row i.
        for (int i = 0; i < childRowsSize; i++) {
          TableRow dm = (TableRow) childRows.get(i);
          ChildRowHolder crh = (ChildRowHolder) this.childRows.get(i);
          crh.bind(i, dm);
        }
      } else {
        rebuildChildRows(Collections.emptyList());
      }
    }

    /**
     * The old holders and views are dropped before new ones are created, so the list and the view
     * children stay in step; an empty list hides the container.
     */
    public final void rebuildChildRows(List rowsToDisplay) {
      childRows.clear();
      childContainer.removeAllViews();
      if (rowsToDisplay.isEmpty()) {
        container.setVisibility(View.GONE);
      } else {
        for (TableRow row : (List<TableRow>) rowsToDisplay) {
          // Each child row picks its own row layout through layoutIdOf.
          int childRowLayoutId = layoutIdOf(row);
          View v = inflater.inflate(childRowLayoutId, childContainer, false);
          childContainer.addView(v);
          ChildRowHolder crh = new ChildRowHolder(v, row);
          childRows.add(crh);
        }
        container.setVisibility(View.VISIBLE);
      }
    }

    /**
     * One child row's view, with cells built from the parent's row layout so that child columns
     * line up with the parent's.
     */
    public class ChildRowHolder
            extends ColumnViewHolder {
      public final List cells = new ArrayList<>();
      public final TableRow row;
      public final int backgroundColor;

      public ChildRowHolder(View v, TableRow row) {
        super(v);
        this.row = row;
        // The color is read once, when the holder is built, and applied on each click.
        backgroundColor = BaseUIUtil.getColor(v, ColorIds.table_slave_row);
        inflateCells(v, row, rowLayout, cells);
        v.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // A click recolors the child row's view and then passes the child row to onRowClicked.
            v.setBackgroundColor(backgroundColor);
            onRowClicked(row);
          }
        });
      }

      /**
       * Binding a child row rebinds each of its cells to the given row and position.
       */
      @Override
      public void bind(int childPosition, TableRow row) {
        for (ColumnViewHolder h : (List<ColumnViewHolder>) cells) {
          h.bind(childPosition, row);
        }
      }

      @Override
      public void update(TableRow row) {
      }
    }
  }

  /**
   * Returning false means getView reuses a recycled view whenever the layout version matches.
   */
  public boolean isRowTypeMismatch(TableRow row, View rv) {
    return false;
  }

  public void handleAction(RowAction action) {
    // The expand logic handles the action against the displayed rows and the host.
    expandLogic.handleAction(action, getDisplayRows(), host);
  }

  public void requestRedraw() {
    // Checks that the call is on the main thread, then posts redrawRunnable, which bypasses
    // pacing.
    BaseUIUtil.checkMainThread();
    runOnUiThread(redrawRunnable);
  }

  public void onRowClicked(TableRow row) {

  }

  public TableRow getSelectedRow() {
    // With expand logic disabled there is no selected row.
    return ExpandLogic.isEnabled(expandLogic) ? expandLogic.findSelectedRow(getDisplayRows()) : null;
  }

  public TableRow findRow(List rows) {
    return expandLogic.findSelectedRow(rows);
  }

  public int getTrailingSpace() {
    return 0;
  }

  public int getChildRowsCount() {
    // Returns childRowsLayoutId, which createRowHolders uses as the layout to inflate for child
    // rows.
    return childRowsLayoutId;
  }

  public void sortRows(List modelRows) {
    // The expand logic reorders the given rows in place before redrawing; nothing happens while it
    // is disabled.
    if (ExpandLogic.isEnabled(expandLogic)) {
      expandLogic.applyTo(modelRows);
      notifyDataSetChanged();
    }
  }

  public void onRowViewCreated(View pencilView) {
  }

  public ExpandLogic createExpandLogic() {
    return ExpandLogic.NULL;
  }

  public SortHelper createSortHelper(Context context) {
    return new SortHelper(context, this);
  }

  public int getScreenWidth(Context context) {
    // The table width, which can differ from the screen width that other parts of the layout code
    // use.
    return ScreenMetrics.getTableWidth(context);
  }

  public final Unit onInsetChanged(Context context, Intent intent) {
    // A forced update relays out the whole table header, whatever the stored layout version.
    updateLayout(null, null, true);
    return Unit.INSTANCE;
  }

  /**
   * Sets text, width and gravity of the fixed header cells.
   */
  public void applyColumnWidths(int totalWidth) {
    // Only non-scrollable columns with a non-negative header view id found through the host are
    // handled. Sorted columns and FixedColumnTextView headers only get a minimum width, when the
    // column asks for one; the other columns get an exact width, with spanning columns absorbing
    // the columns they span.
    if (totalWidth <= 0) {
      return;
    }
    ViewGroup.LayoutParams spanParams = null;
    int count = 0;
    for (ColumnSpec columnSpecification : (List<ColumnSpec>) layout.getColumns()) {
      if (columnSpecification.isScrollable()) {
        continue;
      }
      int headerCellViewId = columnSpecification.getHeaderViewId();
      if (headerCellViewId < 0) {
        continue;
      }
      String headerText = columnSpecification.getHeaderText();
      TextView headerTextView = (TextView) findViewById(headerCellViewId);
      if (headerTextView == null) {
        logDebug("unable to find header for " + headerText, false);
        continue;
      }
      headerTextView.setText(headerText.toUpperCase());
      if (columnSpecification.isSorted() || headerTextView instanceof FixedColumnTextView) {
        if (columnSpecification.hasMinimumWidth()) {
          headerTextView.setMinimumWidth(columnSpecification.getWidthPercent() * totalWidth / 100);
        }
      } else {
        ViewGroup.LayoutParams layoutParams = headerTextView.getLayoutParams();
        int width = columnSpecification.getWidthPercent() * totalWidth / 100;
        // Span example with a total of 1000: a spanning column of count 3 at 20% takes 200, and
        // each of the next two sized columns at 10% adds 100 to it and is set to width 0, leaving
        // the spanning header 400 wide.
        if (spanParams != null && count > 0) {
          layoutParams.width = 0;
          spanParams.width += width;
          if (--count < 1) {
            spanParams = null;
          }
        } else {
          layoutParams.width = width;
          if (columnSpecification instanceof ColumnSpec.SpanningColumn) {
            count = ((ColumnSpec.SpanningColumn) columnSpecification).getSpanCount() - 1;
            spanParams = layoutParams;
          }
        }
      }
      headerTextView.setGravity(columnSpecification.getGravity());
    }
  }

  /**
   * Schedules an update if the given row is in the view port, or always when no view port is set.
   *
   * @param modelRow
   *               The row data to be refreshed.
   */
  public void scheduleRowRefresh(final TableRow modelRow) {
    // With a viewport, the row's displayed position is checked on the UI thread and an update is
    // scheduled only if it is inside; without a viewport, an update is always scheduled.
    if (hasViewPort()) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          int modelPosition = getDisplayRows().indexOf(modelRow);
          if (isRowInViewPort(modelPosition)) {
            scheduleUpdate();
          }
        }
      });
    } else {
      scheduleUpdate();
    }
  }

  public boolean hasChildRows(int position) {
    // Same check as isRowExpanded: child rows are shown exactly when the row at this position is
    // expanded.
    return expandLogic.isExpanded(position, getDisplayRows());
  }

  /**
   * counting field for performance measurement that allow to count how many updates have been skipped because of visibility.
   */
  public static int invisibleSkipCount;

  /**
   * Static maps shared by every adapter, keyed by buildLayoutKey, holding the sort column name and
   * ascending flag; clearSavedSorting empties both.
   */
  public static final Map sortColumnByLayout = new HashMap<>();
  public static final Map sortAscendingByLayout = new HashMap<>();
  /**
   * performance measurement flag that allows to disable updates (for performance testing)
   */
  public static boolean rowUpdateEnabled = true;

  /**
   * Timers around notifySingleRow, started and stopped only while PerfLogger is enabled.
   */
  public static CallTimer updateTrace = new CallTimer();
  public static CallTimer notifyTrace = new CallTimer();

  /**
   * Snapshot of a layout's id and version taken when the holder is made, so a later comparison
   * detects a layout that changed since the view was built; it is stored as element 0 of a row's
   * holders and as the header container's tag.
   */
  public static class LayoutVersionHolder
          extends ColumnViewHolder {

    public final String layoutId;
    public final int version;

    public LayoutVersionHolder(TableLayout layout) {
      super(null);
      layoutId = layout.getLayoutId();
      version = layout.getVersion();
    }

    @Override
    public void update(TableRow row) {
    }

    public final String getLayoutId() {
      return layoutId;
    }

    public final int getVersion() {
      return version;
    }

    @Override
    public String toString() {
      return "LayoutVersionHolder{" +
              "layoutId='" + layoutId + '\'' +
              ", version=" + version +
              '}';
    }
  }
}

package atws.shared.ui.table;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import atws.shared.sydalio.WebAppColumn;
import atws.shared.ui.component.PerfLogger;
import atws.shared.util.AccessibilityUtil;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.ScreenMetrics;

import actions.RowAction;
import profiling.CallTimer;
import common.StringUtils;
import control.ControlRegistry;
import fields.FieldDefs;
import rows.TableRow;
import app.ids.DimenIds;
import app.ids.LayoutIds2;
import app.ids.ViewIds;
import resources.ResourceStrings;
import sorting.SortHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.Logger;
import utils.TaskQueueWorker;

public abstract class BaseFixedColumnTableRowAdapter extends RecyclerView.Adapter implements TableCallbacks {

    /**
     * View id given to every row cell container; header cells get this value plus their index, and
     * applyCellWidth places each header cell after the view whose id is one less than its own.
     */
    public static int headerIdBase = 1862861109;
    public static long defaultPaceMs = 400L;
    /**
     * When paceInterval equals this value, onRowUpdated stops notifying single rows and only
     * schedules one paced full update.
     */
    public static long maxPaceMs = 5000L;
    /**
     * Cleared to zero by resetTimerData together with both timers.
     */
    public static int savedSortCount;
    public static int headerSortCount;
    /**
     * Static, so every adapter instance shares them. The key comes from getSortLayoutKey, and
     * saveSortPreference and removeSortPreference keep both maps on the same keys.
     */
    public static final Map<String, String> savedSortColumns = new HashMap<>();
    public static final Map<String, Boolean> savedSortAscending = new HashMap<>();
    /**
     * layoutTimer measures onRowUpdated while PerfLogger.enabled is set; resetTimerData resets
     * both timers.
     */
    public static CallTimer layoutTimer = new CallTimer();
    public static CallTimer bindTimer = new CallTimer();

    public final TableHost host;
    public final LayoutInflater inflater;
    /**
     * Backing row list returned by getRows; item count, click range checks and the row toggles
     * read it, while drawing reads getSortedRows.
     */
    public final List<TableRow> rows;
    public final int spacerLayoutId;
    public final int headerLayoutId;
    public final ExpandLogic expandLogic;
    /**
     * A full redraw followed by the callbacks in pendingRunnables; scheduleUpdate posts it to the
     * UI thread and the pace handler runs it at the end of a pacing window.
     */
    public final Runnable updateRunnable = this::runAndRefresh;
    public final TableLayout columns;
    public final SortHelper sortModel;
    public RowClickListener clickListener;
    public RowLongClickListener longClickListener;
    public final int rowLayoutId;
    public final Handler paceHandler;
    /**
     * Only the redraw, without pendingRunnables; scheduleUpdate posts this one for the first
     * update of a pacing window.
     */
    public final Runnable paceRunnable = this::applyRowUpdate;
    /**
     * Width kept out of the cell share, subtracted from the table width in every width
     * computation; it is computed once in the constructor.
     */
    public int fixedWidth;
    /**
     * Set on the cells whose column has a click action.
     */
    public final View.OnClickListener cellClickListener = this::onExpandClicked;
    public boolean hasChanged;
    /**
     * Starts at -1, which no real row count matches, so the first scheduleUpdate always updates at
     * once.
     */
    public int lastRowCount;
    /**
     * Pacing window in ms; 0 turns pacing off, so every scheduleUpdate posts an update directly.
     */
    public long paceInterval;
    /**
     * One-shot flag: consumePendingFlag returns it and clears it.
     */
    public boolean pendingFlag;
    /**
     * Null until a sort has run; getSortedRows then serves the unsorted rows.
     */
    public List<TableRow> sortedRows;
    /**
     * Run in insertion order after each full update by updateRunnable; postCallback keeps each
     * reference once.
     */
    public final List<Runnable> pendingRunnables = new ArrayList<>();
    /**
     * True when an update was asked for during a pacing window, so the handler owes one trailing
     * update when its message fires; volatile because scheduleUpdate and the handler both read and
     * write it.
     */
    public volatile boolean paceScheduled;
    /**
     * Start of the current one-second window for the cell inflation debug log, and the count of
     * cells inflated in it.
     */
    public long lastInflateTime;
    public int inflateCount;

    public BaseFixedColumnTableRowAdapter(TableHost host, int rowLayoutId, int spacerLayoutId, int headerLayoutId, TableLayout columns) {
        this.paceInterval = 0L;
        this.lastRowCount = -1;
        // The Handler binds to the Looper of the thread that builds the adapter, so the pace
        // messages are handled there. A message that arrives after the activity is gone is
        // dropped.
        this.paceHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (getActivity() == null) {
                    return true;
                }

                // Read and clear together: only if an update was requested while the window was
                // open does one update run now, so a burst of requests ends in a single trailing
                // redraw.
                boolean paced = paceScheduled;
                paceScheduled = false;
                if (paced) {
                    updateRunnable.run();
                    if (ControlRegistry.isInteractiveLogin()) {
                        logDebug("Table paced update executed", true);
                    }
                }

                return true;
            }
        });
        this.lastInflateTime = System.currentTimeMillis();
        this.inflateCount = 0;
        // Runs before host and the other fields below are assigned, so an override of getBaseWidth
        // or getMinCellWidth must not depend on them.
        this.fixedWidth = computeFixedWidth();
        // getItemId returns the position, so the ids are stable per position, not per row.
        setHasStableIds(true);
        hasChanged = true;
        rows = new ArrayList<>(12);
        this.host = host;
        this.rowLayoutId = rowLayoutId;
        this.spacerLayoutId = spacerLayoutId;
        this.headerLayoutId = headerLayoutId;
        this.columns = columns;
        // host.getActivity() must be non-null here, because the inflater is taken from it.
        Activity activity = host.getActivity();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // createExpandLogic and createSortModel are called from the constructor, so their
        // overrides run before a subclass's own fields are initialized.
        expandLogic = createExpandLogic();
        if (expandLogic == null) {
            Logger.warning("m_expandLogic == null is deprecated! Please use TableExpandLogic.NULL instead of null.");
        }
        sortModel = createSortModel(activity);
    }

    /**
     * Inflates the expand column header into the table header and pins it to the start edge,
     * centred vertically. The parent must give RelativeLayout params. inflateHeaderCells calls it
     * when the container has no expand column yet.
     */
    public final void addExpandColumn(ViewGroup tableLayout) {
        View expandView = inflater.inflate(LayoutIds2.expand_column_header, tableLayout, false);
        tableLayout.addView(expandView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) expandView.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
    }

    /**
     * Sums the percent shares of the fixed columns over the width left after fixedWidth. Example:
     * screen 1080 and fixedWidth 2 give 1078; columns at 30 and 20 percent give 323 + 215 = 538,
     * each share truncated on its own. The result is the base width from which the scrollable
     * columns start; it leaves out extra and flexible widths.
     */
    public int computeColumnsWidth(TableLayout tableModel) {
        int avail = getTableWidth() - fixedWidth;
        int w = 0;
        for (ColumnSpec columnSpec : tableModel.fixedColumns()) {
            w += columnSpec.widthPercent() * avail / 100;
        }
        return w;
    }

    /**
     * Creates the cell holders of the fixed part of a row, plus the expand holders when expanding is active.
     */
    public List<RowHolder> buildRowCells(View rowContainer, View cellParent, TableLayout tableLayout, int viewType) {
        List<RowHolder> rowHolders = new ArrayList<>();
        try {
            List<ColumnSpec> cols = new ArrayList<>();
            if (tableLayout.fixedColumns() != null) {
                cols.addAll(tableLayout.fixedColumns());
            }
            if (tableLayout.secondaryColumns() != null) {
                cols.addAll(tableLayout.secondaryColumns());
            }

            // Fixed and secondary columns share one container and start at base width 0. They
            // spread free width only when the layout has no scrollable columns, that is when the
            // fixed part fills the row.
            addCellViews(cellParent, cols, viewType, rowHolders, 0, ViewIds.cells_container, tableLayout.scrollableColumns().isEmpty());
            // Only rows of view type 4 get the expand holder, and they get the sub-row cells
            // holder only when both expand layout ids are set.
            if (viewType == 4 && ExpandLogic.isActive(expandLogic)) {
                RowHolder expandableHolder = expandLogic.createHolder(cellParent, viewType);
                if (expandableHolder != null) {
                    rowHolders.add(expandableHolder);
                    if (getExpandPrimaryLayoutId() != 0 && getExpandSecondaryLayoutId() != 0) {
                        rowHolders.add(createExpandableCellsHolder(rowContainer, tableLayout));
                    }
                }
            }
        } catch (NullPointerException e) {
            Logger.logException(e);
            rowHolders = new ArrayList<>();
        }
        return rowHolders;
    }

    /**
     * Like buildRowCells for the fixed part, but it always spreads free width and also adds expand
     * holders for view type 14 when the scrollable expand setting is on; the scrollable part
     * starts after the fixed columns' total width.
     */
    public List<RowHolder> collectCells(boolean fixedPart, View rowContainer, TableLayout tableLayout, int viewType) {
        List<RowHolder> rowHolders = new ArrayList<>();
        try {
            if (fixedPart) {
                List<ColumnSpec> cols = new ArrayList<>();
                if (tableLayout.fixedColumns() != null) {
                    cols.addAll(tableLayout.fixedColumns());
                }
                if (tableLayout.secondaryColumns() != null) {
                    cols.addAll(tableLayout.secondaryColumns());
                }
                addCells(rowContainer, cols, viewType, rowHolders, 0, ViewIds.cells_container);
                if ((viewType == 4 || viewType == 14 && ControlRegistry.instance().settings().isScrollableExpandEnabled())
                        && ExpandLogic.isActive(expandLogic)) {
                    RowHolder expandableHolder = expandLogic.createHolder(rowContainer, viewType);
                    if (expandableHolder != null) {
                        rowHolders.add(expandableHolder);
                        if (getExpandPrimaryLayoutId() != 0 && getExpandSecondaryLayoutId() != 0) {
                            rowHolders.add(createExpandableCellsHolder(rowContainer, tableLayout));
                        }
                    }
                }
            } else {
                int baseWidth = computeColumnsWidth(tableLayout);
                addCells(rowContainer, tableLayout.scrollableColumns(), viewType, rowHolders, baseWidth, ViewIds.cells_container);
            }
        } catch (NullPointerException e) {
            Logger.logException(e);
            rowHolders = new ArrayList<>();
        }
        return rowHolders;
    }

    /**
     * Always spreads free width among the cell columns.
     */
    public final void addCells(View rowParent, List<ColumnSpec> columns, int viewType, List<RowHolder> rowHolders, int baseWidth, int cellParentId) {
        addCellViews(rowParent, columns, viewType, rowHolders, baseWidth, cellParentId, true);
    }

    /**
     * Inflates the cells of the given columns and adds their holders to rowHolders.
     * Columns without own cell view bind directly to the row view.
     */
    public final void addCellViews(View rowParent, List<ColumnSpec> columns, int viewType, List<RowHolder> rowHolders, int baseWidth, int cellParentId, boolean equalWidth) {
        // Same width base as inflateHeaderCells, so each cell matches its header cell.
        int avail = getTableWidth() - fixedWidth;
        // Decided once for the whole column list and handed to every holder.
        boolean compact = WebAppColumn.isCompactLayout(columns);
        int distribW = 0;
        ViewGroup cellParent = null;
        for (ColumnSpec columnSpec : columns) {
            RowHolder rowHolder;
            if (columnSpec.isCellColumn()) {
                // The container is looked up on the first cell column and cleared once, so a
                // rebuild replaces old cells instead of adding to them. If it is missing, that
                // column is skipped and the lookup is tried again for the next cell column.
                if (cellParent == null) {
                    cellParent = (ViewGroup) rowParent.findViewById(cellParentId);
                    if (cellParent == null) {
                        continue;
                    }
                    cellParent.removeAllViews();
                    // The flexible extra is computed once for the whole list; without spreading it
                    // stays 0, and then no holder is told of an extra width.
                    if (equalWidth) {
                        distribW = computeFlexWidth(columns, baseWidth);
                    } else {
                        distribW = 0;
                    }
                }
                // Not attached to the root, so the view gets layout params of the container's
                // type, whose width is set below.
                View cellContainer = inflater.inflate(columnSpec.cellLayoutId(), cellParent, false);
                // Debug only: logs the number of cells inflated once at least one second has
                // passed since the last log.
                if (ControlRegistry.isInteractiveLogin()) {
                    inflateCount++;
                    long now = System.currentTimeMillis();
                    long elapsed = now - lastInflateTime;
                    if (elapsed > 1000L) {
                        logDebug("inflated " + inflateCount + " cells in " + elapsed + "ms", true);
                        inflateCount = 0;
                        lastInflateTime = now;
                    }
                }
                cellParent.addView(cellContainer);
                rowHolder = columnSpec.createCellHolder(cellContainer, compact);
                if (rowHolder instanceof TableWidthAware) {
                    ((TableWidthAware) rowHolder).setTableWidth(avail);
                }
                cellContainer.setId(headerIdBase);
                BaseUIUtil.setTestId(cellContainer, null, columnSpec.columnName() + ".cell");
                // The cell width is its percent share plus the per-column flexible extra plus the
                // column's own fixed extra width, so the
                // cells line up with the header cells built by inflateHeaderCells.
                cellContainer.getLayoutParams().width = columnSpec.widthPercent() * avail / 100 + distribW + columnSpec.extraWidth();
            } else {
                // A column without its own cell view binds to the row view itself, and the
                // holder's stretch view, if any, spans the full available width.
                rowHolder = columnSpec.createCellHolder(rowParent, compact);
                updateCellWidth(rowParent, viewType, rowHolder);
            }
            // Runs for every column, so the row view is at least as wide as the available width.
            BaseUIUtil.ensureWidth(rowParent, getTableWidthAvailable());
            if (distribW > 0 && rowHolder instanceof ExtraWidthAware) {
                ((ExtraWidthAware) rowHolder).setExtraWidth(distribW);
            }
            // Such cells react to a tap through onExpandClicked.
            if (columnSpec.hasClickAction()) {
                rowHolder.setClickListener(cellClickListener);
            }
            rowHolders.add(rowHolder);
        }
    }

    /**
     * Builds the scrollable columns' cells into the container with getPinnedLayoutId inside the
     * given view, offset by the fixed columns' width; on a missing view it returns no holders.
     */
    public final List<RowHolder> createCellsFor(View rowContainer, TableLayout tableLayout, int viewType) {
        List<RowHolder> rowHolders = new ArrayList<>();
        try {
            int baseWidth = computeColumnsWidth(tableLayout);
            addCells(rowContainer, tableLayout.scrollableColumns(), viewType, rowHolders, baseWidth, getPinnedLayoutId());
        } catch (NullPointerException e) {
            Logger.logException(e);
            rowHolders = new ArrayList<>();
        }
        return rowHolders;
    }

    /**
     * Inflates the header cells of the given columns into the container.
     *
     * @param columns     columns to create header cells for
     * @param parentView  root header view
     * @param containerId parentView child which receives the header cell views
     * @param baseWidth   width already taken by other columns
     * @param equalWidth  whether free space is distributed between the columns
     * @return header text views by column
     */
    public final Map<ColumnSpec, TextView> inflateHeaderCells(List<ColumnSpec> columns, View parentView, int containerId, int baseWidth, boolean equalWidth) {
        Map<ColumnSpec, TextView> headerCellsMap = new HashMap<>();
        // When fixedWidth takes the whole width, nothing is built and the container is left as it
        // is.
        int tableWidthAvail = getTableWidth() - fixedWidth;
        if (tableWidthAvail <= 0) {
            return headerCellsMap;
        }

        // containerId must name a ViewGroup inside parentView.
        ViewGroup columnsContainer = (ViewGroup) parentView.findViewById(containerId);
        // reset paddings
        int paddingLeft = columnsContainer.getPaddingStart();
        int paddingRight = columnsContainer.getPaddingEnd();
        int k = 0;
        // Top and bottom padding go to 0, while start and end stay.
        columnsContainer.setPaddingRelative(paddingLeft, 0, paddingRight, 0);

        // The expand column is taken out before clearing and put back first, so it stays child 0
        // and keeps its state across rebuilds.
        View theExpCol = columnsContainer.findViewById(ViewIds.expand_column);
        columnsContainer.removeAllViews();
        int topPadding = ResourceStrings.getDimension(DimenIds.header_expand_padding);
        int equalWidthValue = equalWidth ? computeFlexWidth(columns, baseWidth) : 0;
        if (theExpCol != null) {
            columnsContainer.addView(theExpCol);
            theExpCol.setPaddingRelative(theExpCol.getPaddingStart(), topPadding, theExpCol.getPaddingEnd(), topPadding);
        }

        int columnsTotalW = 0;
        for (ColumnSpec columnSpec : columns) {
            // Without an existing expand column, one is inflated before the first header cell. The
            // inflated layout must carry the expand_column id, because the padding call
            // dereferences the lookup. An empty column list adds none.
            if (theExpCol == null && k == 0) {
                addExpandColumn(columnsContainer);
                theExpCol = columnsContainer.findViewById(ViewIds.expand_column);
                theExpCol.setPaddingRelative(theExpCol.getPaddingStart(), topPadding, theExpCol.getPaddingEnd(), topPadding);
            }

            View cellView = createHeaderView(columnSpec, columnsContainer);
            TextView textView = (TextView) cellView.findViewById(columnSpec.headerTextId());

            // Consecutive ids (base, base + 1, ...) let applyCellWidth chain each cell after the
            // previous one.
            cellView.setId(headerIdBase + k);
            columnsContainer.addView(cellView);
            if (textView != null) {
                headerCellsMap.put(columnSpec, textView);
            }

            // Same formula as the row cells in addCellViews. Example: avail 1078, 30 percent,
            // extra 0, own extra 0 give 323.
            int w = (columnSpec.widthPercent() * tableWidthAvail / 100) + equalWidthValue + columnSpec.extraWidth();
            columnsTotalW += w;
            applyCellWidth(columnsContainer, cellView, w);
            columnSpec.updateSortIndicator(textView);
            k++;
        }

        // Width left over after all columns goes to the last child, the last header cell, so the
        // header fills the available width. Example: available 1080, baseWidth 538, fixedWidth 2
        // and columns totalling 520 leave 20.
        if (equalWidth && k > 0) {
            int residual = getTableWidthAvailable() - baseWidth - fixedWidth - columnsTotalW;
            if (residual > 0) {
                View lastChild = columnsContainer.getChildAt(columnsContainer.getChildCount() - 1);
                lastChild.getLayoutParams().width += residual;
            }
        }

        return headerCellsMap;
    }

    /**
     * The cell must have RelativeLayout params. Text cells sit on the expand column's baseline and
     * take the header paddings.
     */
    public static void applyCellWidth(ViewGroup container, View cell, int w) {
        RelativeLayout.LayoutParams cellParams = (RelativeLayout.LayoutParams) cell.getLayoutParams();
        cellParams.width = w;
        if (cell instanceof TextView) {
            cellParams.addRule(RelativeLayout.ALIGN_BASELINE, ViewIds.expand_column);
            int top = ResourceStrings.getDimension(DimenIds.header_padding_top);
            int bottom = ResourceStrings.getDimension(DimenIds.header_padding_bottom);
            cell.setPaddingRelative(cell.getPaddingStart(), top, cell.getPaddingEnd(), bottom);
        }

        // set correct alignment depending on current number of children
        if (container.getChildCount() == 1) {
            cellParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
        } else {
            // This relies on the consecutive ids that inflateHeaderCells assigns.
            cellParams.addRule(RelativeLayout.END_OF, cell.getId() - 1);
        }
    }

    /**
     * Computes total width of fixed columns plus column borders.
     */
    public int computeFixedWidth() {
        // With the defaults this is just the column border dimension, since getBaseWidth returns
        // 0.
        return getBaseWidth() + getMinCellWidth();
    }

    public int getMinCellWidth() {
        return ResourceStrings.getDimension(DimenIds.column_border);
    }

    /**
     * Called right before notifyDataSetChanged on update.
     */
    public void onPreUpdate() {
    }

    /**
     * Redraws every bound holder; onPreUpdate runs first so a subclass can prepare data before the
     * rebind. It runs on the calling thread, which is the UI thread when posted by scheduleUpdate.
     */
    public final void applyRowUpdate() {
        onPreUpdate();
        notifyDataSetChanged();
        if (ControlRegistry.isInteractiveLogin()) {
            logDebug("Update", false);
        }
    }

    /**
     * Only a header with a text view found is bound to the sort model; a missing one is logged.
     */
    public final View createHeaderView(ColumnSpec col, ViewGroup tableLayout) {
        int id = col.headerLayoutId();
        View rowParent = inflater.inflate(id, tableLayout, false);

        TextView header = (TextView) rowParent.findViewById(col.headerTextId());
        if (header == null) {
            Logger.error("no headerCell for column " + col.columnName() + " found");
        } else {
            sortModel.bindHeader(header, col);
        }
        AccessibilityUtil.describeHeader(header, col);
        return rowParent;
    }

    /**
     * Not attached to the root; the RecyclerView attaches it. Used for header, spacer and row
     * layouts.
     */
    public View inflateView(int viewId, ViewGroup rowParent) {
        System.currentTimeMillis();
        return inflater.inflate(viewId, rowParent, false);
    }

    public HeaderHolder createHeaderHolder(View container, TableLayout tableLayout, int w) {
        return new HeaderHolder(container, tableLayout, w);
    }

    /**
     * The view the holder names as its stretch view takes the full available width, so a column
     * bound to the row view spans the row.
     */
    public void updateCellWidth(View rowParent, int viewType, RowHolder rowHolder) {
        View vwImg = rowHolder.findStretchView(rowParent, viewType);
        if (vwImg != null) {
            vwImg.getLayoutParams().width = getTableWidthAvailable();
        }
    }

    /**
     * @return extra width given to each flexible column when the columns do not fill the available width
     */
    public final int computeFlexWidth(List<ColumnSpec> columns, int baseWidth) {
        // Example: screen 1080, fixedWidth 2 and extra widths summing to 8 leave 1070. Two cell
        // columns at 40 percent take 428 + 428 = 856. Available 1080 and baseWidth 0 give a real
        // width of 1078, so each gets (1078 - 856) / 2 = 111.
        int fixed = fixedWidth;
        int totalW = getTableWidth() - fixed;
        for (ColumnSpec column : columns) {
            totalW -= column.extraWidth();
        }
        int distribCnt = 0;
        int distribWidth = 0;
        for (ColumnSpec column : columns) {
            if (column.isCellColumn()) {
                distribWidth += column.widthPercent() * totalW / 100;
                distribCnt++;
            }
        }

        // The real room is measured on the available width, while the shares above come from the
        // screen width.
        int realWidth = getTableWidthAvailable() - fixed - baseWidth;
        // 0 when no column has its own cell view or the shares already fill the room.
        if (distribCnt > 0 && realWidth > distribWidth) {
            return (realWidth - distribWidth) / distribCnt;
        }
        return 0;
    }

    /**
     * @return total width of the non-scrollable part of the columns
     */
    public int getBaseWidth() {
        return 0;
    }

    /**
     * @return table width
     */
    public int getTableWidth() {
        // Screen width of the host activity, the base of every percent share.
        return ScreenMetrics.getScreenWidth(host.getActivity());
    }

    /**
     * @return col width available on screen
     */
    public int getTableWidthAvailable() {
        // Width the table can use on screen; sizes stretch views, the minimum row width and the
        // header's residual fill.
        return ScreenMetrics.getAvailableWidth(host.getActivity());
    }

    public Activity getActivity() {
        return host.getActivity();
    }

    /**
     * @return view id of the pinned layout
     */
    public abstract int getPinnedLayoutId();

    public List<Integer> getPinnedRows() {
        return null;
    }

    /** Rows of view type 4 take the alternate row layout, the others the main one (both the table's row layout unless a subclass says). */
    public int getRowLayoutIdFor(int viewType) {
        return viewType == 4 ? getAlternateLayoutId() : getMainLayoutId();
    }

    public int getMainLayoutId() {
        return rowLayoutId;
    }

    public int getAlternateLayoutId() {
        return rowLayoutId;
    }

    /** The heights (px) the header row and the rows are given; WRAP_CONTENT keeps their layouts' own. */
    public int getHeaderHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public int getRowHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * WRAP_CONTENT leaves the inflated height alone. A view without params gets MATCH_PARENT width
     * and the given height.
     */
    private static View applyHeight(View view, int height) {
        if (height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                params.height = height;
            } else {
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            }
        }
        return view;
    }

    /** The table's header row: its sort marks and its cells drawn again (nothing while it isn't shown). */
    public final TableHeader tableHeader = new TableHeader();

    /**
     * holder is the header holder most recently created by onCreateViewHolder, or null before the
     * header was first created.
     */
    public class TableHeader {
        public HeaderHolder holder;

        public void refresh() {
            if (holder != null) {
                // Rebinding the header rebuilds its cells only when columns or sorting changed
                // since the last build.
                holder.bind(0);
            }
        }

        /** Marks the column sorted (descending or not) and the other columns unsorted; abs sorting shows as the same mark. */
        public void setSortColumn(ColumnSpec column, boolean descending, boolean abs) {
            for (ColumnSpec spec : getColumns()) {
                // -1 marks descending, 1 ascending and 0 every other column; the abs flag does not
                // change the mark.
                spec.setSortDirection(spec.equals(column) ? (descending ? -1 : 1) : 0);
            }
            refresh();
        }
    }

    /** The table's rows or columns changed: all is drawn again. */
    public void notifyTableChanged() {
        update();
    }

    /** Expands the row, or collapses it when it is expanded. */
    public void toggleRow(TableRow row) {
        // The index is taken in getRows, the unsorted list, and passed with that list; the redraw
        // goes through the paced path.
        int position = getRows().indexOf(row);
        if (position >= 0 && ExpandLogic.isActive(expandLogic)) {
            expandLogic.setExpanded(position, getRows(), !row.isExpanded());
            refreshRows();
        }
    }

    /** The table is done with: no paced update runs any more. */
    public void destroy() {
        // Drops every pending pace message, so no trailing update runs, and forgets the
        // after-update callbacks.
        paceHandler.removeCallbacksAndMessages(null);
        pendingRunnables.clear();
    }

    public List<ColumnSpec> getColumns() {
        return columns.allColumns();
    }

    /**
     * Every view type uses the same column layout unless a subclass overrides this.
     */
    public TableLayout getColumnsOf(int viewType) {
        return columns;
    }

    public TableLayout getColumnsModel() {
        return columns;
    }

    /**
     * Schedules an adapter update; repeated updates with an unchanged row count are paced.
     *
     * @param immediately true to skip pacing
     */
    public void scheduleUpdate(boolean immediately) {
        hasChanged = true;

        // A changed count skips pacing, because item positions shift and a late notify would leave
        // the RecyclerView out of step with the data.
        int numRows = getRows().size();

        if (numRows != lastRowCount) {
            // if num of rows change - disable pace
            if (ControlRegistry.isInteractiveLogin()) {
                logDebug("rows num changed - notify without pace (" + lastRowCount + "->" + numRows + ")", true);
            }
            postOnUi(updateRunnable);
        } else {
            if (paceInterval == 0 || immediately) {
                postOnUi(updateRunnable);
            } else {
                // No open window: this update runs now and a window of paceInterval starts. Calls
                // within the window only set paceScheduled, and the handler runs one update when
                // the window ends. Example: pace 400 and calls at 0, 100 and 300 ms redraw at 0
                // and about 400. The first update of a window does not run pendingRunnables.
                if (!paceHandler.hasMessages(1)) {
                    // queue is empty - let execute task
                    postOnUi(paceRunnable);
                    paceScheduled = false;
                    paceHandler.sendEmptyMessageDelayed(1, paceInterval);
                    if (ControlRegistry.isInteractiveLogin()) {
                        logDebug("Table executed pacer started", true);
                    }
                } else {
                    // set continue pacing
                    paceScheduled = true;
                }
            }
        }
        // Updated on every path, so the next call compares against this count.
        lastRowCount = numRows;
    }

    /**
     * Paced redraw without re-sorting.
     */
    public void refreshRows() {
        scheduleUpdate(false);
    }

    public boolean consumePendingFlag() {
        boolean pendingFlag = this.pendingFlag;
        this.pendingFlag = false;
        return pendingFlag;
    }

    /**
     * Re-sorts into sortedRows without redrawing. scheduleRefreshAfter runs it on the worker
     * thread and posts the redraw afterwards.
     */
    public void refreshAll() {
        List<TableRow> rows = getRows();
        sortedRows = sortModel.resort(rows);
    }

    /**
     * Adds the runnable to the list run after each update (equal references are added once) and runs it now.
     */
    public void postCallback(Runnable runnable) {
        if (!pendingRunnables.contains(runnable)) {
            pendingRunnables.add(runnable);
        }
        // Runs now even when the reference was already in the list.
        runnable.run();
    }

    public void removeCallback(Runnable runnable) {
        pendingRunnables.remove(runnable);
    }

    public boolean postOnUi(Runnable runnable) {
        return host.postOnUiThread(runnable);
    }

    /**
     * Called right before a single row is notified as changed.
     */
    public void beforeRowChanged() {
    }

    /**
     * The views are redrawn before the callbacks run.
     */
    public final void runAndRefresh() {
        paceRunnable.run();
        runPendingRunnables();
    }

    @Override
    public boolean onColumnChanged(ColumnSpec column, Boolean dataModelUpdated, boolean clearOldSorting, boolean save) {
        refreshSorting();
        return true;
    }

    /**
     * Re-sort on the calling thread first, then a paced redraw, so the redraw sees the new order.
     */
    public final void update() {
        refreshAll();
        refreshRows();
    }

    /** A row's sorted value changed: the rows are sorted again. */
    public void applySort(TableRow row) {
        refreshSorting();
    }

    /**
     * Sorting runs on the worker queue only when pacing is enabled and a worker exists; otherwise
     * it runs on the calling thread. With the default isPacingEnabled it is always the calling
     * thread.
     */
    public void refreshSorting() {
        TaskQueueWorker worker = ControlRegistry.instance().taskWorker();
        if (isPacingEnabled() && worker != null) {
            scheduleRefreshAfter(worker);
        } else {
            update();
        }
    }

    /**
     * Only the columns currently marked as sort columns get the direction; the rows are redrawn at
     * once but not re-sorted.
     */
    public void setSortDirection(int direction) {
        for (ColumnSpec columnSpec : getColumns()) {
            if (columnSpec.isSortColumn()) {
                columnSpec.setSortDirection(direction);
            }
        }
        refreshView();
    }

    /**
     * Flips the direction of every sort column and redraws without re-sorting.
     */
    public void updateSortState() {
        for (ColumnSpec columnSpec : columns.allColumns()) {
            if (columnSpec.isSortColumn()) {
                columnSpec.toggleSortDirection();
            }
        }
        refreshView();
    }

    /**
     * Cell click listener for columns with a click action; it toggles the sort direction.
     */
    public final void onExpandClicked(View view) {
        updateSortState();
    }

    public void setPace(long paceMs) {
        // A window already open is restarted to end paceMs from now. Example: 2 s into a 5 s
        // window, a change to 400 makes it end 400 ms later. The new interval counts from here.
        if (paceMs != paceInterval && paceHandler.hasMessages(1)) {
            paceHandler.removeMessages(1);
            paceHandler.sendEmptyMessageDelayed(1, paceMs);
        }
        paceInterval = paceMs;
        if (ControlRegistry.isInteractiveLogin()) {
            logDebug("Pace set to:" + paceMs, false);
        }
    }

    /**
     * With the default false, refreshSorting always sorts on the calling thread.
     */
    public boolean isPacingEnabled() {
        return false;
    }

    public void onRowUpdated(TableRow row) {
        if (PerfLogger.enabled) {
            layoutTimer.start();
        }
        // At the maximum pace, per-row notifications are replaced by one paced full update.
        // Repeated row updates inside the window keep the already scheduled message and mark
        // the trailing update as needed.
        if (paceInterval == maxPaceMs) {
            if (!paceHandler.hasMessages(1)) {
                paceHandler.sendEmptyMessageDelayed(1, paceInterval);
            }
            paceScheduled = true;
        } else {
            // The row is looked up in the drawn order and shifted past the header; a row not in
            // the list is ignored.
            int index = getSortedRows().indexOf(row);
            if (index >= 0) {
                beforeRowChanged();
                notifyItemChanged(index + (hasHeader() ? 1 : 0));
            }
        }
        if (PerfLogger.enabled) {
            layoutTimer.stop();
        }
    }

    @Override
    public void refreshView() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int rowsCount = getRows().size();
        int count = rowsCount;
        if (hasHeader()) {
            count++;
        }
        if (hasFooter(rowsCount)) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer check comes before the row lookup, so the footer position never reads a row.
        if (position == 0 && hasHeader()) {
            return 1; // Header
        }
        int rowsCount = getRows().size();
        if (hasFooter(rowsCount)) {
            Integer footerType = getFooterViewType(position, getItemCount(), rowsCount);
            if (footerType != null) {
                return footerType;
            }
        }

        // The row count comes from getRows and the row from getSortedRows, so both lists must be
        // the same size.
        int finalRowIndex = position - (hasHeader() ? 1 : 0);
        TableRow tableRow = getSortedRows().get(finalRowIndex);
        // A selected row takes the custom type (2 by default, the spacer), and any other row the
        // type from getViewType.
        if (isRowSelected(tableRow)) return getCustomViewType(tableRow);
        else return getViewType(tableRow);
    }

    /** The view type of a data row; getRowViewType unless a subclass decides here. */
    public int getViewType(TableRow row) {
        return getRowViewType(row);
    }

    @Override
    public long getItemId(int position) {
        // The id follows the position, so after a re-sort a row at a new position carries a new
        // id.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            // Header
            case 1:
                // The new header holder is kept in tableHeader so setSortColumn and refresh reach
                // the shown header.
                HeaderHolder header = createHeaderHolder(applyHeight(inflateView(getHeaderLayoutId(), viewGroup), getHeaderHeight()), columns, getTableWidthAvailable());
                tableHeader.holder = header;
                return header;
            case 2:
                return createSpacerHolder(inflateView(getSpacerLayoutId(), viewGroup));
            case 3:
            // Both row types build the same holder kind; only their layout can differ through
            // getRowLayoutIdFor. Any type other than 1 to 4 fails here.
            case 4:
                return createClickableRowHolder(applyHeight(inflateView(getRowLayoutIdFor(viewType), viewGroup), getRowHeight()), getColumnsOf(viewType), viewType);
            default:
                throw new RuntimeException("unsupported viewType=" + viewType);
        }
    }

    /**
     * The row layout must hold fixed_row_part and scrollable_row_part. The fixed part receives the
     * fixed and secondary columns, and the scrollable part the scrollable ones.
     */
    public ClickableRowHolder createClickableRowHolder(View container, TableLayout tableLayout, int viewType) {
        View pinnedContainer = container.findViewById(ViewIds.fixed_row_part);
        FixedRowHolder fixedRowHolder = createRowHolder(pinnedContainer, buildRowCells(container, pinnedContainer, tableLayout, viewType), false);
        View extraContainer = container.findViewById(ViewIds.scrollable_row_part);
        List<RowHolder> extraHolders = createCellsFor(extraContainer, tableLayout, viewType);
        return newClickableHolder(container, fixedRowHolder, new ExtraRowHolder(extraContainer, extraHolders), viewType);
    }

    public ClickableRowHolder newClickableHolder(View container, FixedRowHolder fixedRowHolder, ExtraRowHolder extraRowHolder, int viewType) {
        return new ClickableRowHolder(container, fixedRowHolder, extraRowHolder);
    }

    public SpacerHolder createSpacerHolder(View container) {
        return new SpacerHolder(container);
    }

    /**
     * The third argument becomes FixedRowHolder's showTitle.
     */
    public FixedRowHolder createRowHolder(View container, List<RowHolder> cellHolders, boolean singleCell) {
        return new FixedRowHolder(container, cellHolders, singleCell);
    }

    public FixedRowHolder createFixedRowHolder(View container, List<RowHolder> cellHolders, boolean singleCell) {
        return createRowHolder(container, cellHolders, singleCell);
    }

    /**
     * Type 2 gives a SpacerHolder in onCreateViewHolder, which onBindViewHolder expects for a
     * selected row.
     */
    public int getCustomViewType(TableRow rowModel) {
        return 2;
    }

    public int getRowViewType(TableRow rowModel) {
        return 3;
    }

    /**
     * The default puts the footer at the last position.
     */
    public Integer getFooterViewType(int position, int itemCount, int rowsCount) {
        if (position == itemCount - 1) {
            return 5;
        }
        return null;
    }

    public boolean hasHeader() {
        return true;
    }

    public boolean hasFooter(int rowsCount) {
        return false;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        if (rawHolder.getItemViewType() == 1) {
            HeaderHolder holder = (HeaderHolder) rawHolder;
            holder.bind(position);
        } else {
            // Rows are bound with their index in the sorted list, without the header offset;
            // holders use it as their click position.
            int finalRowIndex = position - (hasHeader() ? 1 : 0);
            TableRow tableRow = getSortedRows().get(finalRowIndex);
            if (isRowSelected(tableRow)) {
                // A selected row must have been created with a SpacerHolder, so an override of
                // getCustomViewType must give a type whose holder is one.
                SpacerHolder holder = (SpacerHolder) rawHolder;
                holder.bind(finalRowIndex);
            } else {
                // Holders of other kinds are left unbound here.
                if (ClickableRowHolder.class.isInstance(rawHolder)) {
                    ClickableRowHolder holder = (ClickableRowHolder) rawHolder;
                    holder.bind(tableRow, finalRowIndex);
                    onBindRow(holder.itemView, tableRow);
                }
            }
        }
    }

    /**
     * Hook called after a clickable row is bound, with its item view.
     */
    public void onBindRow(View holder, TableRow selectedRow) {}

    public void setClickListener(RowClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * The position is a row index without the header offset, as ClickableRowHolder keeps it. The
     * expand logic gets the row in sorted order, and the listener only the index.
     */
    public void onRowClicked(int position) {
        int numRows = getRows().size();
        if (position < numRows) {
            if (ExpandLogic.isActive(expandLogic)) {
                expandLogic.onRowClicked(getSortedRows().get(position));
            }
            RowClickListener listener = clickListener;
            if (listener != null) {
                listener.onRowClick(position, this);
            } else {
                Logger.warning("ignored click on row with index=" + position + "; null listener");
            }
        } else {
            Logger.warning("ignored click on row with index=" + position + "; we have only " + numRows + " rows");
        }
    }

    public void setLongClickListener(RowLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * Does nothing without a listener or for a position past the last row.
     */
    public void onRowLongClicked(View view, int position) {
        if (longClickListener == null) {
            return;
        }
        if (position < getRows().size()) {
            longClickListener.onRowLongClick(view, position, this);
        }
    }

    public interface RowLongClickListener {

        void onRowLongClick(View view, int position, RecyclerView.Adapter adapter);
    }

    public interface RowClickListener {
        void onRowClick(int position, RecyclerView.Adapter adapter);
    }

    /**
     * Adds nothing to RowClickListener.
     */
    public interface OnRowClickListener extends RowClickListener {
    }

    /** The row is picked as if its line was tapped: the click listener gets its index. */
    public void selectRow(TableRow row) {
        // The index is taken in the unsorted rows, while onRowClicked reads the sorted rows for
        // the expand logic.
        int index = getRows().indexOf(row);
        if (index >= 0) {
            onRowClicked(index);
        }
    }

    /** Whether the table's data is being loaded again; the header row shows it. */
    public boolean refreshing;

    /**
     * Only a real change redraws, and only the header at position 0.
     */
    public void setRefreshing(boolean refreshing) {
        if (this.refreshing != refreshing) {
            this.refreshing = refreshing;
            if (hasHeader()) {
                notifyItemChanged(0);
            }
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** What the table keeps between its rebuilds: the expanded row and the selected rows. */
    public final TableState tableState = new TableState();

    /**
     * reset deselects every row, clears the expanded key when expand logic is active, and redraws
     * all.
     */
    public class TableState {
        /** Forgets it: no row stays expanded or selected. */
        public void reset() {
            for (TableRow row : getRows()) {
                row.setSelected(false);
            }
            if (ExpandLogic.isActive(expandLogic)) {
                expandLogic.expandedKey = null;
                expandLogic.refresh(getSortedRows());
            }
            notifyDataSetChanged();
        }
    }

    /** Redraws the row, where it is shown. */
    public void showRow(TableRow row) {
        // Same position mapping as onRowUpdated: sorted index plus one for the header.
        int index = getSortedRows().indexOf(row);
        if (index >= 0) {
            notifyItemChanged(index + (hasHeader() ? 1 : 0));
        }
    }

    /**
     * Indexed in the unsorted rows.
     */
    public TableRow getRow(int position) {
        return getRows().get(position);
    }

    public List<TableRow> getRows() {
        return rows;
    }

    public final int getSpacerLayoutId() {
        return spacerLayoutId;
    }

    public final int getHeaderLayoutId() {
        return headerLayoutId;
    }

    @Override
    public boolean isRowSelected(TableRow rowModel) {
        return rowModel.isSelected();
    }

    public boolean isExpandable(int position) {
        // These two and performAction call expandLogic without the isActive check, so they need a
        // non-null expand logic.
        return expandLogic.isExpandable(position, getSortedRows());
    }

    public boolean isExpanded(int position) {
        return expandLogic.isExpanded(position, getSortedRows());
    }

    public final RowHolder createExpandableCellsHolder(View rowView, TableLayout tableLayout) {
        // The row view must be a ViewGroup; sub-row views are added to it.
        return new ExpandableCells((ViewGroup) rowView, tableLayout);
    }

    /**
     * Hook run when an expanded sub-row is tapped, with that sub-row.
     */
    public void onExpandRow(TableRow row) {
    }

    /**
     * @return layout id for the expanded area primary row
     */
    public int getExpandPrimaryLayoutId() {
        // Both expand ids must be non-zero for sub-row cells to be built.
        return 0;
    }

    /**
     * @return layout id for the expanded area secondary row
     */
    public int getExpandSecondaryLayoutId() {
        return 0;
    }

    /**
     * Re-applies the expand state to the sorted rows and redraws; nothing happens when expand
     * logic is inactive.
     */
    public void updateExpandLogic() {
        if (ExpandLogic.isActive(expandLogic)) {
            expandLogic.refresh(getSortedRows());
            notifyDataSetChanged();
        }
    }

    public TableHost getHost() {
        return host;
    }

    public ExpandLogic getExpandLogic() {
        return expandLogic;
    }

    /**
     * @return selected row, can be null
     */
    public TableRow getSelectedRow() {
        return ExpandLogic.isActive(expandLogic) ? expandLogic.getSelectedRow(getSortedRows())
                : null;
    }

    public void performAction(RowAction action) {
        // Hands the action, the sorted rows and the host to the expand logic.
        expandLogic.perform(action, getSortedRows(), host);
    }

    /**
     * @return sorted row at position, or null when the position is out of range
     */
    public TableRow getRowAt(int position) {
        List<TableRow> sorted = getSortedRows();
        int rowsSize = sorted.size();
        if (position < rowsSize) {
            return sorted.get(position);
        }
        // Logs both lists and the sort model to trace the out-of-range position.
        Logger.error("sorted rows index mismatch: position=" + position + " size=" + rowsSize);
        Logger.error("sorted rows =" + sortedRows);
        Logger.error("rows =" + rows);
        Logger.error("sortModel =" + sortModel);
        return null;
    }

    public static void resetTimers() {
        resetTimerData();
    }

    /**
     * Clears both timers and the saved sort counter.
     */
    public static void resetTimerData() {
        layoutTimer.reset();
        bindTimer.reset();
        savedSortCount = 0;
    }

    public void setColumnLabel(final String columnField, final int displayMode) {
        // Runs on the UI thread. It applies the display mode to the sorted rows, lets the expand
        // logic know of the column using the unsorted rows, then redraws with pacing.
        postOnUi(new Runnable() {
            @Override
            public void run() {
                expandLogic.applyColumnMode(getSortedRows(), columnField, displayMode);
                notifyExpandLogic(columnField);
                refreshRows();
            }
        });
    }

    public void notifyExpandLogic(String columnField) {
        if (ExpandLogic.isActive(expandLogic)) {
            expandLogic.notifyColumn(columnField, getRows());
        }
    }

    public static void adjustHeaderTextSize(Map<ColumnSpec, TextView> headerCellsMap, TableHost tableHost) {
        Context context = tableHost.getActivity();
        // Nothing changes for a null or empty map, a single header, or no activity.
        if (StringUtils.isNullOrEmpty(headerCellsMap) || headerCellsMap.size() == 1 || context == null) return;
        TypedValue fontMaxDp = new TypedValue();
        context.getResources().getValue(DimenIds.header_max_text_size, fontMaxDp, true);

        Map<Float, Integer> fontMap = new HashMap<>();
        float minSp = 0.0F;
        for (TextView header : headerCellsMap.values()) {
            // The header's width comes from its layout params, set earlier by applyCellWidth; its
            // paddings are taken off to get the text room.
            int myW = View.MeasureSpec.makeMeasureSpec(header.getLayoutParams().width, View.MeasureSpec.EXACTLY);
            int currW = View.MeasureSpec.getSize(myW);
            int targetWidth = currW - header.getPaddingLeft() - header.getPaddingRight();
            // calculate as it will be rendered
            float newFontSp = BaseUIUtil.fitTextSize(header, header.getText(), targetWidth, fontMaxDp.getFloat(), 1);
            // Despite its name, minSp ends up holding the largest fitted size.
            if (minSp == 0.0F || newFontSp > minSp) {
                minSp = newFontSp;
            }

            // Counts how many headers fitted each size.
            Integer count = fontMap.get(newFontSp);
            if (count == null) {
                fontMap.put(newFontSp, 1);
            } else {
                fontMap.put(newFontSp, count + 1);
            }
        }
        // When every header fitted the same size, their sizes are left as they are.
        if (fontMap.size() == 1) {
            return; // keep old value
        }

        double totalSum = 0.0;
        for (Float key : fontMap.keySet()) {
            totalSum += key * fontMap.get(key);
        }
        // Weighted mean of the fitted sizes. Example: 30, 30 and 40 give 33.3, and 1.15 times that
        // is 38.3, below the largest 40, so 38.3 is used.
        double avg = totalSum / headerCellsMap.size();
        float newFontPx = Math.min((float) (1.15 * avg), minSp);

        // With scaledDensity 2 the example gives a minimum of 16.7 and a size of 19.2; setTextSize
        // takes its value in sp.
        float fontPt = (float) (avg / BaseUIUtil.scaledDensity());
        float fontDp = newFontPx / BaseUIUtil.scaledDensity();

        for (TextView header : headerCellsMap.values()) {
            if (header instanceof AdjustableTextView) {
                ((AdjustableTextView) header).setMinTextSize(fontPt);
            }
            header.setTextSize(fontDp);
        }

        if (Logger.isDebugEnabled()) {
            Logger.debug("WebAppColumn.adjustColumnsHeaderMinTextSize FontMap:" + fontMap);
            Logger.debug(String.format("WebAppColumn.adjustColumnsHeaderMinTextSize: NONE density MIN size=%s, orig MAX=%s, adjusted MAX=%s", fontPt, minSp / BaseUIUtil.scaledDensity(), fontDp));
        }

        // Update columns containers layout params by means of updateSortIndicator
        for (ColumnSpec column : headerCellsMap.keySet()) {
            // Called again so the header containers pick up the new text size.
            column.updateSortIndicator(headerCellsMap.get(column));
        }
    }

    public final void updateExpandIcon(TableRow row, View rowView) {
        // Rows whose layout has no expand_icon are left alone; otherwise the icon is visible only
        // for an expanded row.
        View expandIcon = rowView.findViewById(ViewIds.expand_icon);
        if (expandIcon != null) {
            expandIcon.setVisibility(row.isExpanded() ? View.VISIBLE : View.GONE);
        }
    }

    public static void clearSortPreferences() {
        // Clears the preferences of every adapter, since the maps are static.
        savedSortColumns.clear();
        savedSortAscending.clear();
    }

    public final String getSortLayoutName() {
        SortHelper sortModel = this.sortModel;
        // Null when there is no sort model; CellsHolder compares this value to decide on a
        // rebuild.
        return sortModel != null ? sortModel.getSortState() : null;
    }

    public SortHelper createSortModel(Context context) {
        // Called from the constructor with the host activity; the sort model gets this adapter as
        // its table.
        return new SortHelper(context, this);
    }

    public ExpandLogic createExpandLogic() {
        return ExpandLogic.NULL;
    }

    public final void runPendingRunnables() {
        // The callbacks must not call postCallback with a new runnable or removeCallback while
        // this runs, because the list's forEach then throws ConcurrentModificationException.
        pendingRunnables.forEach(Runnable::run);
    }

    public void resetSortModel() {
        // Dropping sortedRows makes getSortedRows serve the unsorted rows until the next sort.
        sortModel.reset(getRows());
        sortedRows = null;
        refreshRows();
    }

    public List<TableRow> getSortedRows() {
        // Read into a local once, so the null check and the return see the same list.
        List<TableRow> sorted = sortedRows;
        return sorted == null ? getRows() : sorted;
    }

    /**
     * Index of the first sorted row the filter accepts, or -1 when none does.
     */
    public int findRowIndex(RowFilter filter) {
        List<TableRow> rows = getSortedRows();
        for (int i = 0; i < rows.size(); i++) {
            if (filter.accept(rows.get(i))) {
                return i;
            }
        }
        return -1;
    }

    public List<Integer> collectColumnIndices() {
        List<Integer> indices = new ArrayList<>();
        for (ColumnSpec column : getColumns()) {
            if (column instanceof IndexedColumn) {
                // Indices come in column order and then in each column's order. Duplicates are
                // kept, and entries equal to Integer.MAX_VALUE are left out.
                for (Integer index : ((IndexedColumn) column).indices()) {
                    if (index.intValue() != Integer.MAX_VALUE) {
                        indices.add(index);
                    }
                }
            }
        }
        return indices;
    }

    /**
     * Re-sorts on the worker queue, then refreshes the rows on the UI thread.
     */
    public final void scheduleRefreshAfter(TaskQueueWorker worker) {
        worker.post(new Runnable() {
            @Override
            public void run() {
                refreshAll();
                // Posted only after the sort has finished, so the redraw uses the new sortedRows.
                postOnUi(new Runnable() {
                    @Override
                    public void run() {
                        refreshRows();
                    }
                });
            }
        });
    }

    private static void logDebug(String msg, boolean notify) {
        // Prefixes the message with the class name; notify is passed through unchanged.
        Logger.log("BaseFixedColumnTableRowAdapter:" + msg, notify);
    }

    public void saveSortPreference(String layoutSuffix, String sortColumn, Boolean sortAscending) {
        String key = getSortLayoutKey(layoutSuffix);
        // Without a column layout there is no key, so nothing is saved; a null direction is stored
        // as given.
        if (StringUtils.isEmpty(key)) {
            Logger.error("Failed to save sorting since layout is unknown.");
            return;
        }
        savedSortColumns.put(key, sortColumn);
        savedSortAscending.put(key, sortAscending);
    }

    public void removeSortPreference(String layoutSuffix) {
        String key = getSortLayoutKey(layoutSuffix);
        if (StringUtils.isEmpty(key)) {
            return;
        }
        savedSortColumns.remove(key);
        savedSortAscending.remove(key);
    }

    public final String getSortLayoutKey(String in) {
        TableLayout tableLayout = getColumnsModel();
        if (tableLayout == null) {
            return null;
        }

        String key = tableLayout.descriptor().name();
        // Example: layout name "main" and suffix "2" give "main_2"; an empty or null suffix gives
        // "main".
        return StringUtils.isNotEmpty(in) ? key + "_" + in : key;
    }

    public void restoreSortPreference(String layoutSuffix) {
        String key = getSortLayoutKey(layoutSuffix);
        if (StringUtils.isEmpty(key)) {
            return;
        }
        // A key never saved yields a null column and a null direction, which clear the sort
        // without sorting.
        applySortPreference(savedSortColumns.get(key), savedSortAscending.get(key));
    }

    private void applySortPreference(String sortColumn, Boolean sortAscending) {
        // The sort is set first; the rows are sorted only when a column name is given. Neither
        // step redraws, so the caller must.
        ColumnSpec column = columns.findColumn(sortColumn);
        sortModel.setSort(column, sortAscending, false);
        if (sortColumn != null) {
            List<TableRow> filteredRows = getRows();
            sortedRows = sortModel.sort(filteredRows);
        }
    }

    // Row shown for a selected row; its view is a simple placeholder
    public static class SpacerHolder extends RecyclerView.ViewHolder {

        public int position;

        public SpacerHolder(View container) {
            super(container);
        }

        /**
         * clear runs before the new position is stored and bindRow fills the views, so a subclass
         * can reset recycled views first.
         */
        public final void bind(int position) {
            clear();
            this.position = position;
            bindRow();
        }

        public void clear() {
        }

        /** Fills the holder's views for the row at position (the watchlist's add-row and empty-state views). */
        public void bindRow() {
        }
    }

    /**
     * Header cells of the fixed columns, built into header_cells with base width 0. They spread
     * free width only when the layout has no scrollable columns. columns here is the holder's own
     * table layout.
     */
    public class HeaderCellsHolder extends CellsHolder {

        public HeaderCellsHolder(View container, TableLayout tableLayout, int w) {
            super(container, tableLayout, w);
        }

        @Override
        public boolean usesFlexWidth() {
            return columns.scrollableColumns().isEmpty();
        }

        @Override
        public List<ColumnSpec> getCellColumns() {
            return columns.fixedColumns();
        }

        @Override
        public int getGroupId() {
            return ViewIds.header_cells;
        }

        @Override
        public int getContainerId() {
            return ViewIds.header_fixed_part;
        }

        @Override
        public int getFixedWidth() {
            return 0;
        }
    }

    /**
     * Header cells of the scrollable columns, always spreading free width and starting after the
     * fixed columns' total width. Container and group share one id; findViewById matches the
     * view's own id first, so both resolve to the passed view.
     */
    public class TotalsCellsHolder extends CellsHolder {

        public TotalsCellsHolder(View container, TableLayout tableLayout, int w) {
            super(container, tableLayout, w);
        }

        @Override
        public boolean usesFlexWidth() {
            return true;
        }

        @Override
        public List<ColumnSpec> getCellColumns() {
            return columns.scrollableColumns();
        }

        @Override
        public int getGroupId() {
            return ViewIds.header_scrollable_part;
        }

        @Override
        public int getContainerId() {
            return ViewIds.header_scrollable_part;
        }

        @Override
        public int getFixedWidth() {
            return computeColumnsWidth(columns);
        }
    }

    public class HeaderHolder extends RecyclerView.ViewHolder {
        public final HeaderCellsHolder headerCells;
        public final TotalsCellsHolder totalsCells;

        public HeaderHolder(final View container, final TableLayout tableLayout, int w) {
            super(container);

            // Both header parts must exist in the header layout; each is marked for the
            // fixed-column row layout.
            final View headerContainer = container.findViewById(ViewIds.header_fixed_part);
            FixedColumnRowLayout.markFixed(headerContainer);
            this.headerCells = new HeaderCellsHolder(headerContainer, tableLayout, w);

            final View totalsContainer = container.findViewById(ViewIds.header_scrollable_part);
            FixedColumnRowLayout.markScrollable(totalsContainer);
            totalsCells = new TotalsCellsHolder(totalsContainer, tableLayout, w);

            // Font fitting covers both parts together, so fixed and scrollable header cells get
            // one size.
            if (getColumnsModel().adjustHeaderFont()) {
                Map<ColumnSpec, TextView> headerCells = new HashMap<>(this.headerCells.getCellViews());
                headerCells.putAll(totalsCells.getCellViews());
                adjustHeaderTextSize(headerCells, host);
            }

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // consumes clicks on the header
                }
            });
        }

        public void unbind() {
        }

        /**
         * Each part rebuilds only if its columns or sorting changed since the last build.
         */
        public void bind(int position) {
            headerCells.refresh();
            totalsCells.refresh();
        }

        /** Shows the expand control of the header for the row at the position. */
        public void showExpander(int position) {
            View expander = itemView.findViewById(ViewIds.expand_column);
            if (expander != null) {
                expander.setVisibility(View.VISIBLE);
                // The tag carries the row position for whoever handles a tap on the expander.
                expander.setTag(position);
            }
        }

        public void hideExpander() {
            View expander = itemView.findViewById(ViewIds.expand_column);
            if (expander != null) {
                expander.setVisibility(View.GONE);
            }
        }
    }

    public abstract class CellsHolder extends RecyclerView.ViewHolder {
        /**
         * Last state the cells were built from; refresh compares against these to skip needless
         * rebuilds.
         */
        public String lastSortColumns;
        public final Map<ColumnSpec, TextView> cellViews = new HashMap<>();
        public final View container;
        public final int availableWidth;
        public final TableLayout columns;
        public int lastColumnsState;
        public String lastSortLayout;

        public CellsHolder(View container, TableLayout tableLayout, int w) {
            super(container);
            // The other fields are set before rebuild, because rebuild calls the subclass methods
            // that read columns. The container is resolved once by getContainerId, and a view
            // whose own id matches is returned itself.
            this.container = container.findViewById(getContainerId());
            this.availableWidth = w;
            this.columns = tableLayout;
            this.lastColumnsState = tableLayout.columnsVersion();
            this.lastSortLayout = getSortLayoutName();
            rebuild();
        }

        public abstract boolean usesFlexWidth();

        public abstract List<ColumnSpec> getCellColumns();

        public abstract int getGroupId();

        public abstract int getContainerId();

        public abstract int getFixedWidth();

        public Map<ColumnSpec, TextView> getCellViews() {
            return cellViews;
        }

        // rebuilds the cells when the columns or the sorting changed
        public void refresh() {
            // The sort state is the concatenated sort keys of the sort columns among this holder's
            // cells.
            int columnsState = columns.columnsVersion();
            String sortLayout = getSortLayoutName();
            StringBuilder sortColumns = new StringBuilder();
            for (ColumnSpec columnSpec : getCellColumns()) {
                if (columnSpec.isSortColumn()) {
                    sortColumns.append(columnSpec.sortKey());
                }
            }

            if (lastColumnsState != columnsState || !StringUtils.areEqual(sortLayout, lastSortLayout) ||
                    !StringUtils.areEqual(sortColumns.toString(), lastSortColumns)) {
                // The snapshot is taken after the rebuild, so the next refresh compares against
                // what is shown.
                rebuild();
                lastColumnsState = columnsState;
                lastSortLayout = sortLayout;
                lastSortColumns = sortColumns.toString();
            }
        }

        public void rebuild() {
            // The width is fixed at creation; without width the old cells stay as they are.
            if (availableWidth <= 0) {
                return;
            }
            cellViews.clear();

            List<ColumnSpec> headers = getCellColumns();
            // The direction follows the app's RTL setting, so start and end rules flip with it.
            container.setLayoutDirection(BaseUIUtil.isRtl() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
            Map<ColumnSpec, TextView> cellViews = inflateHeaderCells(headers, container, getGroupId(), getFixedWidth(), usesFlexWidth());
            this.cellViews.putAll(cellViews);
        }
    }

    /**
     * Scrollable part of a data row, marked scrollable for the row layout; binding hands the row
     * and its index to each cell.
     */
    public class ExtraRowHolder extends RecyclerView.ViewHolder {
        public TableRow row;
        public final View rowView;
        public final List<RowHolder> cells;
        public final View divider;

        public ExtraRowHolder(View rowView, List<RowHolder> cells) {
            super(rowView);
            this.rowView = rowView;
            this.cells = cells;
            this.divider = rowView.findViewById(ViewIds.row_divider);
            FixedColumnRowLayout.markScrollable(rowView);
        }

        public void bind(TableRow tableRow, int position) {
            row = tableRow;
            for (RowHolder cell : cells) {
                cell.bind(position, row);
            }
        }
    }

    public class ClickableRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public int position;
        public final FixedRowHolder fixedRow;
        public final ExtraRowHolder extraRow;

        /**
         * The long click handler is attached only if a listener was set before this holder was
         * created.
         */
        public ClickableRowHolder(View v, FixedRowHolder fixedRow, ExtraRowHolder extraRow) {
            super(v);
            this.fixedRow = fixedRow;
            this.extraRow = extraRow;
            v.setOnClickListener(this);
            if (longClickListener != null) {
                v.setOnLongClickListener(this);
            }
        }

        /**
         * Shares the other holder's views and parts and registers this holder as their click
         * handler.
         */
        public ClickableRowHolder(ClickableRowHolder other) {
            this(other.itemView, other.fixedRow, other.extraRow);
        }

        public void bind(TableRow tableRow, int position) {
            // Position is the row index set by onBindViewHolder and is used for clicks; each part
            // is bound only if present.
            this.position = position;
            FixedRowHolder fixedRow = this.fixedRow;
            if (fixedRow != null) {
                fixedRow.bind(tableRow, position);
            }
            ExtraRowHolder extraRow = this.extraRow;
            if (extraRow != null) {
                extraRow.bind(tableRow, position);
            }
        }

        @Override
        public void onClick(View view) {
            onRowClicked(position);
        }

        @Override
        public boolean onLongClick(View view) {
            onRowLongClicked(view, position);
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }

    /**
     * Fixed part of a data row. The title is shown only when showTitle is set, which
     * createClickableRowHolder leaves off.
     */
    public class FixedRowHolder extends RecyclerView.ViewHolder {
        public TableRow row;
        public final View rowView;
        public final List<RowHolder> cellHolders;
        public final TextView titleView;
        public final boolean showTitle;

        public FixedRowHolder(View view, List<RowHolder> cellHolders, boolean showTitle) {
            super(view);
            this.rowView = view;
            this.cellHolders = cellHolders;
            this.titleView = (TextView) view.findViewById(ViewIds.row_title);
            this.showTitle = showTitle;
            FixedColumnRowLayout.markFixed(view);
        }

        public void bind(TableRow tableRow, int position) {
            row = tableRow;
            // The expand icon is updated only while expand logic is active.
            if (ExpandLogic.isActive(expandLogic)) {
                updateExpandIcon(tableRow, rowView);
            }

            for (RowHolder cell : cellHolders) {
                cell.bind(position, row);
            }

            if (showTitle) {
                String title = row.getValue(FieldDefs.TITLE.id(), null);
                // An empty title leaves the title view's text unchanged.
                if (titleView != null && StringUtils.isNotEmpty(title)) {
                    titleView.setText(title);
                }
            }
            // Cell widths or contents may have changed, so the row is laid out again.
            rowView.requestLayout();
        }
    }

    /**
     * The header of a list that shows a banner above its rows (the pull-to-refresh notice): the
     * banner (expand_panel) shows while isBannerVisible(), with getBannerText() in its label; a tap
     * on it is BANNER_CLICK and its close button (expand_toggle) BANNER_CLOSE, both handed to
     * onBannerClicked. A subclass gives the banner under these names or under the header ones
     * (getHeaderText, isHeaderVisible, onHeaderClick, onHeaderAction).
     */
    public abstract class ExpandableHolder extends HeaderHolder {
        /**
         * Action codes handed to onBannerClicked and, for a close, on to onHeaderAction.
         */
        public static final int BANNER_CLICK = 0;
        public static final int BANNER_CLOSE = 1;

        public final View expandView;
        public final TextView labelView;

        public ExpandableHolder(View container, TableLayout tableLayout, int w) {
            super(container, tableLayout, w);
            expandView = container.findViewById(ViewIds.expand_panel);
            if (expandView != null) {
                expandView.setOnClickListener(v -> onBannerClicked(BANNER_CLICK));
            }
            View closeBtn = container.findViewById(ViewIds.expand_toggle);
            if (closeBtn != null) {
                closeBtn.setOnClickListener(v -> onBannerClicked(BANNER_CLOSE));
            }
            labelView = (TextView) container.findViewById(ViewIds.expand_label);
        }

        @Override
        public void unbind() {
            View expandView = this.expandView;
            if (expandView != null) {
                BaseUIUtil.setVisible(expandView, false);
            }
        }

        @Override
        public void bind(int position) {
            // Header cells are refreshed first; the label is set only while the banner is shown.
            super.bind(position);

            if (expandView != null) {
                boolean visible = isBannerVisible();
                BaseUIUtil.setVisible(expandView, visible);
                if (visible && labelView != null) {
                    labelView.setText(getBannerText());
                }
            }
        }

        public String getBannerText() {
            return getHeaderText();
        }

        public boolean isBannerVisible() {
            return isHeaderVisible();
        }

        /** A tap on the banner (BANNER_CLICK) or on its close button (BANNER_CLOSE). */
        public void onBannerClicked(int action) {
            if (action == BANNER_CLOSE) {
                resetBanner();
            } else {
                onHeaderClick();
            }
        }

        /** The banner is closed. */
        public void resetBanner() {
            onHeaderAction(BANNER_CLOSE);
        }

        /**
         * The defaults give no text and a hidden banner, so a subclass must override one naming to
         * show it.
         */
        public String getHeaderText() {
            return null;
        }

        public boolean isHeaderVisible() {
            return false;
        }

        public void onHeaderClick() {
        }

        public void onHeaderAction(int action) {
        }
    }

    /**
     * Sub-row area of an expanded row, built into the row's view group. It has no view of its own,
     * so it passes null to RowHolder.
     */
    public class ExpandableCells extends RowHolder {
        public final List<ExpandableRowCells> rowCells = new ArrayList<>();
        public final ViewGroup group;
        public final TableLayout columns;

        public ExpandableCells(ViewGroup group, TableLayout tableLayout) {
            super(null);
            this.group = group;
            this.columns = tableLayout;
        }

        private void removeAllRows() {
            for (ExpandableRowCells cellHolder : rowCells) {
                cellHolder.removeViews(group);
            }
            rowCells.clear();
        }

        @Override
        public void update(TableRow row) {
            if (row.isExpanded()) {
                final List<TableRow> rows = row.getSubRows();
                int numRows = rows.size();
                // Sub-row views are rebuilt only when the count changed; otherwise the existing
                // ones are rebound in order.
                if (numRows != rowCells.size()) {
                    removeAllRows();
                    createRows(rows);
                }

                for (int i = 0; i < numRows; i++) {
                    TableRow expandedRow = rows.get(i);
                    rowCells.get(i).bind(i, expandedRow);
                }
            } else {
                // A collapsed row removes every sub-row view.
                removeAllRows();
            }
        }

        public final void createRows(List<TableRow> rows) {
            // Each sub-row adds two views to the group: a scrollable primary view and a fixed
            // secondary view. Nothing is added unless both layout ids are set.
            if (getExpandPrimaryLayoutId() != 0 && getExpandSecondaryLayoutId() != 0) {
                for (TableRow tableRow : rows) {
                    View primaryView = inflater.inflate(getExpandPrimaryLayoutId(), group, false);
                    group.addView(primaryView);
                    FixedColumnRowLayout.markScrollable(primaryView);

                    View secondaryView = inflater.inflate(getExpandSecondaryLayoutId(), group, false);
                    group.addView(secondaryView);
                    FixedColumnRowLayout.markFixed(secondaryView);

                    ExpandableRowCells rowCell = new ExpandableRowCells(primaryView, secondaryView, tableRow);
                    rowCells.add(rowCell);
                }
            }
        }

        /**
         * Cells of one sub-row: the primary view holds the scrollable columns with free width
         * spread after the fixed columns' width, and the secondary view holds the fixed columns
         * without spreading. Both use view type 6, and their holders share one list.
         */
        public class ExpandableRowCells extends RowHolder implements View.OnClickListener {
            public final List<RowHolder> cells = new ArrayList<>();
            public final View primaryView;
            public final View secondaryView;
            public final TableRow row;

            public ExpandableRowCells(View primaryView, View secondaryView, TableRow tableRow) {
                super(null);
                this.primaryView = primaryView;
                this.secondaryView = secondaryView;
                this.row = tableRow;

                int baseWidth = computeColumnsWidth(ExpandableCells.this.columns);
                addCellViews(primaryView, ExpandableCells.this.columns.scrollableColumns(), 6, cells, baseWidth, ViewIds.cells_container, true);
                addCellViews(secondaryView, ExpandableCells.this.columns.fixedColumns(), 6, cells, 0, ViewIds.cells_container, false);

                primaryView.setOnClickListener(this);
                secondaryView.setOnClickListener(this);
            }

            @Override
            public void bind(int position, TableRow tableRow) {
                // Binds every cell of both views with the given sub-row.
                for (RowHolder cellHolder : cells) {
                    cellHolder.bind(position, tableRow);
                }
            }

            @Override
            public void update(TableRow tableRow) {}

            /**
             * Takes both views of this sub-row out of the group.
             */
            public void removeViews(ViewGroup group) {
                group.removeView(primaryView);
                group.removeView(secondaryView);
            }

            @Override
            public void onClick(View view) {
                // A tap on either view reports the sub-row this holder was created for.
                onExpandRow(row);
            }
        }
    }
}

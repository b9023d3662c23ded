/*
 * Coordinates three side-by-side ListViews (left panel, middle value column, right panel) that
 * show one shared list of option chain rows, keeps them scrolled together, and requests data only
 * for rows near the visible range. The constructor gives the middle panel a percentage of the
 * screen's shorter side, splits the rest of the screen width between the two side panels, and
 * registers this object as the model's ChainListener. Model changes reach onDataChanged, which
 * waits in runWhenReady until completeAnimation has attached the adapters; then rows are reloaded,
 * the adapters refreshed and the scroll position restored. Scrolling schedules a delayed check
 * that sends each run of unrequested rows to the host as one request. Taps on side-panel cells end
 * in applyRowSelection, which builds order parameters and passes them to the host.
 */
package app.optionchain;

import contract.ColumnSpec;

import chain.ThemeAttrResolver;
import chain.ChainHost;
import chain.ChainListener;
import chain.ChainModel;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import atws.shared.activity.combo.OptionChainRow;
import atws.shared.sydalio.ChooserTouchListener;
import atws.shared.sydalio.SydaLioOptions;
import atws.shared.sydalio.SydaLioViewHolder;
import atws.shared.sydalio.WebAppColumn;
import atws.shared.ui.SyncEventRelativeLayout;
import atws.shared.ui.TextBinder;
import atws.shared.ui.component.HScroll;
import atws.shared.ui.table.BaseTableAdapter;
import atws.shared.ui.table.BaseTableRowFactory;
import atws.shared.ui.table.ColumnViewHolder;
import atws.shared.ui.table.RowFilter;
import atws.shared.ui.table.TableLayout;
import atws.shared.ui.table.TableLayouts;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.ScreenMetrics;

import control.Record;

import profiling.CallTimer;
import common.StringUtils;
import orders.OrderParams;
import resources.ResourceStrings;
import utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Data adapter for Option Chain Table rows
 */
public class OptionChainTableAdapter implements ChainListener {
    /**
     * Percentage of the screen's shorter side given to the middle data panel in the constructor.
     */
    public static final int widthPercent = ResourceStrings.getInteger(2131493158);
    /**
     * Prefix placed before the snapshot text in updateSnapshotText.
     */
    public static final String columnTitle = ResourceStrings.getString(2132084713);

    /**
     * Timer shared by both inner adapters; it is started and stopped around getView only when
     * PerfLogger is enabled.
     */
    public static CallTimer perfTracer = new CallTimer();

    /**
     * Timestamp of the latest scheduleScrollCheck call; a delayed check runs only if no newer call
     * has replaced this value.
     */
    public long lastScrollTime;
    /**
     * One list instance shared by reference with all three adapters, so reloadRows changes it in
     * place with clear and addAll instead of assigning a new list.
     */
    public ArrayList<OptionChainRow> rows;
    public View rootView;
    public final TextView titleView;
    public final ChainModel model;
    public ChainHost host;
    public final ListView dataList;

    /**
     * Lists in fixed order: 0 left panel, 1 data list, 2 right panel; adapters and listScrolled
     * use the same indexes, and completeAnimation pairs them by index.
     */
    public final ArrayList<ListView> listViews;
    public final ArrayList<BaseTableAdapter> adapters;
    /**
     * Per-list idle flags in listViews order; syncListScroll aligns the lists only once all three
     * are true, then clears them.
     */
    public final boolean[] listScrolled;
    /**
     * Height measured from the first row in reloadRows; getView forces it on every row so the
     * three lists line up, and restoreScrollPosition uses it to centre the selection.
     */
    public int rowHeight;
    /**
     * Holds only the latest deferred action; a second runWhenReady call before completeAnimation
     * replaces the first.
     */
    public Runnable pendingAction;
    /**
     * Resolved theme data keyed by attribute id, filled by loadThemeAttributes before any adapter
     * creates cells.
     */
    public final HashMap<Integer, Integer> themeAttrs = new HashMap<>();
    /**
     * False until completeAnimation runs; until then runWhenReady defers work and refreshAdapters
     * and notifyDataSetChanged do nothing to the adapters.
     */
    public boolean animationDone = false;

    /**
     * Attached to the side lists; it ignores scroll offsets and only reports whether the list
     * became idle.
     */
    public final class ScrollStateListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            syncListScroll(view, scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
    }

    /** Create with host, model, the three lists, header text aligner and layout */
    public OptionChainTableAdapter(
            ChainHost host,
            ChainModel model,
            ListView leftListView,
            ListView dataListView,
            ListView rightListView,
            TextBinder textBinder,
            SyncEventRelativeLayout syncView) {
        syncView.attach(this);
        // Theme values must be in the map before the adapters below are built, because their cells
        // read them through the resolver.
        loadThemeAttributes(host.getActivity());
        this.rootView = syncView;
        this.titleView = syncView.findViewById(2131429451);
        this.rows = new ArrayList<>();

        // Cells resolve attributes from the cached map instead of querying the theme for each
        // cell.
        ThemeAttrResolver resolver = new ThemeAttrResolver() {
            @Override public int resolve(int attr) { return getThemeValue(attr); }
        };

        // Example: shorter side 1080 px with widthPercent 40 gives 432 px; on a 1920 px wide
        // screen each side panel then gets (1920 - 432) / 2 = 744 px, with integer division
        // dropping any odd pixel.
        int mainWidth = ScreenMetrics.getScreenShorterSide(host.getActivity()) * widthPercent / 100;
        View dataPanel = (View)dataListView.getParent();
        dataPanel.getLayoutParams().width = mainWidth;
        int sideWidth = (ScreenMetrics.getScreenWidthOf(host.getActivity()) - mainWidth) / 2;
        // All three adapters share the row list, resolver and row layout; the two side panels
        // differ only by the leftPanel flag and the middle one by its single column.
        PanelAdapter leftAdapter = new PanelAdapter(host.getActivity(), 2131625065, true, this, rows, resolver, sideWidth);
        ValueAdapter dataAdapter = new ValueAdapter(host.getActivity(), 2131625065, rows, resolver, mainWidth);
        PanelAdapter rightAdapter = new PanelAdapter(host.getActivity(), 2131625065, false, this, rows, resolver, sideWidth);

        this.host = host;
        this.model = model;

        this.dataList = dataListView;
        this.listViews = new ArrayList<>();
        this.listViews.add(leftListView);
        this.listViews.add(dataListView);
        this.listViews.add(rightListView);

        this.adapters = new ArrayList<>();
        this.adapters.add(leftAdapter);
        this.adapters.add(dataAdapter);
        this.adapters.add(rightAdapter);

        // All flags start false, so no alignment happens until each list has reported idle at
        // least once.
        this.listScrolled = new boolean[]{false, false, false};

        // Only the side lists are hooked here; the data list gets its ScrollSyncListener later in
        // startScrollListening.
        AbsListView.OnScrollListener scrollLis = new ScrollStateListener();
        leftListView.setOnScrollListener(scrollLis);
        rightListView.setOnScrollListener(scrollLis);

        reloadRows();

        // From here on the model can call back into this adapter, so rows are loaded first.
        model.setListener(this);

        HScroll headerScroll = syncView.findViewById(2131429877);
        headerScroll.setHScrollListener(new HScroll.HScrollListener() {
            @Override
            public void onHScroll(boolean scrollEnd) {
                // Left header: while it has not reached its end, text is aligned to the end, or to
                // the start in right-to-left layouts.
                if (!scrollEnd) {
                    if (BaseUIUtil.isRtl()) textBinder.alignStart();
                    else textBinder.alignEnd();
                }
            }
        });
        HScroll rightHeaderScroll = syncView.findViewById(2131431071);
        rightHeaderScroll.setHScrollListener(new HScroll.HScrollListener() {
            @Override
            public void onHScroll(boolean scrollStart) {
                // Right header mirrors the left: when it is at its start, text is aligned to the
                // start, or to the end in right-to-left layouts.
                if (scrollStart) {
                    if (BaseUIUtil.isRtl()) textBinder.alignEnd();
                    else textBinder.alignStart();
                }
            }
        });
    }

    /**
     * Resolves twelve theme attributes into themeAttrs; getThemeValue can only answer for these
     * ids.
     */
    public final void loadThemeAttributes(Context ctx) {
        TypedValue tv = new TypedValue();
        resolveThemeAttr(ctx, tv, 2130968801);
        resolveThemeAttr(ctx, tv, 2130969099);

        resolveThemeAttr(ctx, tv, 2130968803);
        resolveThemeAttr(ctx, tv, 2130970025);

        resolveThemeAttr(ctx, tv, 2130970103);
        resolveThemeAttr(ctx, tv, 2130968799);

        resolveThemeAttr(ctx, tv, 2130968800);
        resolveThemeAttr(ctx, tv, 2130969097);

        resolveThemeAttr(ctx, tv, 2130969098);
        resolveThemeAttr(ctx, tv, 2130969089);

        resolveThemeAttr(ctx, tv, 2130970280);
        resolveThemeAttr(ctx, tv, 2130969591);
    }

    /**
     * Only tv.data is copied into the map, so reusing one TypedValue across calls does not mix
     * results.
     */
    public final void resolveThemeAttr(Context ctx, TypedValue tv, int attr) {
        ctx.getTheme().resolveAttribute(attr, tv, true);
        themeAttrs.put(attr, tv.data);
    }

    public int getThemeValue(int key) { return themeAttrs.get(key); }

    /**
     * Returns null when no layout is given; otherwise it casts whatever adapter the layout
     * reports.
     */
    public static OptionChainTableAdapter fromLayout(SyncEventRelativeLayout layout) {
        return layout == null ? null : (OptionChainTableAdapter)layout.getAdapter();
    }

    /**
     * Column model of the middle panel, one MiddleColumn; the side panels use
     * TableLayouts.optionChainLayout instead.
     */
    public static TableLayout createColumnModel() {
        List<BaseTableRowFactory> columns = new ArrayList<>();
        columns.add(MiddleColumn.create());
        return new TableLayout(columns);
    }

    /**
     * Uses the model's selected row index, falling back to a symbol lookup, and centres that row
     * in every list. Example: rowIndex 50, list height 800, rowHeight 40 gives 800 / 40 / 2 = 10,
     * so position 40 is placed at the top.
     */
    public void restoreScrollPosition() {
        if (rows.isEmpty()) return;
        int rowIndex = model.getSelectedRowIndex();
        if (rowIndex == -1) {
            String selectedSymbol = model.getSelectedSymbol();
            if (StringUtils.isNotEmpty(selectedSymbol)) {
                rowIndex = findRowIndex(selectedSymbol);
            }
        }
        // Scroll listening is started through the model's current listener, normally this adapter,
        // and only logged when there is none.
        ChainListener lis = model.getListener();
        if (lis != null) {
            lis.startScrollListening();
        } else {
            Logger.warn("NO UI - can not startScrollListening on " + model);
        }
        if (rowIndex != -1) {
            for (ListView view: listViews) {
                int height = view.getHeight();
                view.setSelectionFromTop(Math.max(0, rowIndex - (height / rowHeight / 2)), 0);
            }

            // Posted so the check runs after the lists have laid out at their new positions and
            // the visible range is current.
            dataList.post(new Runnable() {
                @Override public void run() {
                    scheduleScrollCheck();
                }
            });
        } else {
            scheduleScrollCheck();
        }
    }

    @Override
    public void onHidden() {
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    /**
     * Runs the action at once when the lists are ready; otherwise stores it for completeAnimation,
     * dropping any earlier stored action.
     */
    public final void runWhenReady(Runnable r) {
        if (animationDone) {
            pendingAction = null;
            r.run();
        } else {
            pendingAction = r;
        }
    }

    /**
     * Marks every row unrequested so the next requestVisibleRows asks again for all rows in range.
     */
    public void resetRequestStates() {
        for (OptionChainRow row : rows) {
            row.setState(OptionChainRow.STATE.NOT_REQUESTED);
        }
    }

    @Override
    public void onDataChanged() {
        runWhenReady(new Runnable() {
            @Override public void run() {
                reloadRows();
                refreshAdapters();
                restoreScrollPosition();
            }
        });
    }

    /**
     * If the current last row is valid it is kept and appended after the model's fresh rows. The
     * first row is then built through the left adapter and measured with unspecified size to set
     * rowHeight for all lists.
     */
    public final void reloadRows() {
        OptionChainRow reqEnd = null;
        if (!rows.isEmpty()) {
            OptionChainRow last = getLastRow();
            if (last.isValid()) {
                reqEnd = last;
            }
        }
        rows.clear();
        List<OptionChainRow> fresh = model.getRows();
        rows.addAll(fresh);
        if (reqEnd != null) {
            rows.add(reqEnd);
        }
        if (!rows.isEmpty()) {
            BaseTableAdapter adapter = adapters.get(0);
            View rowView = adapter.getView(0, null, listViews.get(0));
            rowView.measure(0, 0);
            rowHeight = rowView.getMeasuredHeight();
        }
    }

    /**
     * Widens the visible range by two rows on each side, clamped to the adapter. Example: visible
     * 10..20 of 100 gives 8..22. Each run of NOT_REQUESTED rows is marked REQUESTED at once and
     * sent as one request, so states N N R N N at 8..12 give requests 8..9 and 11..12.
     */
    public final void requestVisibleRows() {
        int start = dataList.getFirstVisiblePosition();
        int end = dataList.getLastVisiblePosition();
        // An empty list has no usable visible positions, so nothing is requested.
        if (dataList.getCount() == 0) return;

        start -= 2;
        if (start < 0) start = 0;
        int count = dataList.getAdapter().getCount();
        end += 2;
        if (end >= count) end = count - 1;

        int total = rows.size();
        int rangeStart = -1;
        int rangeEnd = -1;
        for (int i = start; i <= end; i++) {
            // Stops at the end of the shared rows even if the clamped range reaches further.
            if (i >= total) break;
            OptionChainRow row = rows.get(i);
            if (row.getState() == OptionChainRow.STATE.NOT_REQUESTED) {
                if (rangeStart == -1) rangeStart = i;
                row.setState(OptionChainRow.STATE.REQUESTED);
                rangeEnd = i;
            } else if (rangeStart != -1) {
                requestRange(rangeStart, rangeEnd);
                rangeStart = -1;
                rangeEnd = -1;
            }
        }
        if (rangeStart != -1) requestRange(rangeStart, rangeEnd);
    }

    /**
     * Sends one symbol for a single row, or "first-last" for a run, as a one-element list to the
     * host.
     */
    public final void requestRange(int start, int end) {
        OptionChainRow rowStart = rows.get(start);
        String rangeSymbol;
        if (start == end) {
            rangeSymbol = rowStart.getSymbol();
        } else {
            OptionChainRow rowEnd = rows.get(end);
            rangeSymbol = rowStart.getSymbol() + "-" + rowEnd.getSymbol();
        }
        List<String> symbols = new ArrayList<>();
        symbols.add(rangeSymbol);
        host.requestSymbols(model, symbols);
    }

    /**
     * Returns the index of the first row whose symbol matches by StringUtils.isSameSymbol, or -1.
     */
    public final int findRowIndex(final String symbol) {
        RowFilter matcher = new RowFilter() {
            public boolean matches(OptionChainRow row) { return StringUtils.isSameSymbol(symbol, row.getSymbol()); }
            @Override public boolean accept(Object row) { return matches((OptionChainRow) row); }
        };
        return findIndex(matcher);
    }

    /**
     * Rows that already received data keep their state; all others go back to NOT_REQUESTED so the
     * next check requests them again.
     */
    @Override
    public void markRowsPending() {
        for (OptionChainRow row : rows) {
            if (row.getState() != OptionChainRow.STATE.RECEIVED) {
                row.setState(OptionChainRow.STATE.NOT_REQUESTED);
            }
        }
    }

    @Override
    public void startScrollListening() {
        // The data list reports its position to the model and schedules checks, unlike the side
        // lists, which only report idle state.
        ScrollSyncListener lis = new ScrollSyncListener(model);
        dataList.setOnScrollListener(lis);
        // The side lists report idle through ScrollStateListener so the three lists stay aligned.
        AbsListView.OnScrollListener sideLis = new ScrollStateListener();
        listViews.get(0).setOnScrollListener(sideLis);
        listViews.get(2).setOnScrollListener(sideLis);
    }

    @Override
    public void stopScrollListening() {
        // Detaches the listeners of all three lists, side lists included.
        for (ListView view: listViews) view.setOnScrollListener(null);
    }

    @Override
    public void scheduleScrollCheck() {
        if (rows.isEmpty()) return;
        final long scrollTime = System.currentTimeMillis();
        lastScrollTime = scrollTime;
        dataList.postDelayed(new Runnable() {
            @Override public void run() {
                if (lastScrollTime == scrollTime) {
                    requestVisibleRows();
                }
            }
        }, 200);
    }

    @Override
    public void refresh() {
        // ValueAdapter's refreshView does nothing; the side panels refresh their header rows.
        for (BaseTableAdapter adapter : adapters) adapter.refreshView();
    }

    /**
     * Listener for the data list; every scroll event tells the model the first visible item and
     * restarts the delayed check through the model's listener.
     */
    public final class ScrollSyncListener implements AbsListView.OnScrollListener {
        public final ChainModel model;
        public ScrollSyncListener(ChainModel mdl) { model = mdl; }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            model.onScrolled(firstVisibleItem);
            ChainListener lis = model.getListener();
            if (lis != null) lis.scheduleScrollCheck();
        }
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            ChainListener lis = model.getListener();
            if (lis != null) lis.scheduleScrollCheck();
            syncListScroll(view, scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
    }

    /**
     * Before completeAnimation this only logs; afterwards each adapter schedules an update.
     */
    public void refreshAdapters() {
        for (BaseTableAdapter adapter : adapters) {
            if (animationDone) {
                adapter.scheduleUpdate();
            }
        }
        PerfLogger.logIfEnabled("notifyChange");
    }

    /**
     * Adapters are notified only after completeAnimation has attached them to the lists.
     */
    @Override
    public void notifyDataSetChanged() {
        for (BaseTableAdapter adapter : adapters) {
            if (animationDone) {
                adapter.notifyDataSetChanged();
            }
        }
        PerfLogger.logIfEnabled("notifyDataSetChanged");
    }

    /**
     * Records the idle state of the reporting list; a view outside listViews changes no flag. When
     * all three are idle the flags are cleared and every list, the data list included, is set to
     * the data list's first visible position and its first child's top offset, so each list must
     * report idle again before the next alignment.
     */
    public final void syncListScroll(AbsListView view, boolean isIdle) {
        int index = listViews.indexOf(view);
        if (index != -1) listScrolled[index] = isIdle;

        boolean shouldSync = true;
        for (boolean scrolled : listScrolled) {
            if (!scrolled) { shouldSync = false; break; }
        }
        if (shouldSync) {
            for (int i = 0; i < 3; i++) listScrolled[i] = false;
            for (ListView listView : listViews) {
                // The offset is negative when the first row is partly scrolled off, e.g. -15, so
                // the other lists copy the same partial offset.
                int offset = dataList.getChildAt(0).getTop();
                listView.setSelectionFromTop(dataList.getFirstVisiblePosition(), offset);
            }
        }
    }

    public final OptionChainRow getLastRow() {
        return rows.isEmpty() ? null : rows.get(rows.size() - 1);
    }

    /**
     * Returns the index of the first row the filter accepts, or -1 when none does.
     */
    public int findIndex(RowFilter pred) {
        for (int i = 0; i < rows.size(); i++) {
            if (pred.accept(rows.get(i))) return i;
        }
        return -1;
    }

    /**
     * Switches to the UI thread before touching the title; does nothing when the host has no
     * activity, and clears the title when the record has no snapshot text.
     */
    @Override
    public void updateSnapshotText(final Record r) {
        Activity activity = host.getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String text = r.getSnapshotText();
                if (text != null) {
                    titleView.setText(columnTitle + ": " + text);
                } else {
                    titleView.setText("");
                }
            }
        });
    }

    @Override public String toString() { return "OptionChainTableAdapterTab[m_expiry=" + model.getExpiry() + "]"; }

    /**
     * The side flag comes from the panel that was tapped and picks which side of the row the order
     * is built for. Rows with an empty order key show a short toast instead; the lists are
     * renotified only when the host reports a change.
     */
    public void applyRowSelection(int position, boolean side, boolean toggle) {
        OptionChainRow row = rows.get(position);
        OrderParams params = row.buildOrder(side);
        if (StringUtils.isNotEmpty(params.getKey())) {
            if (host.applyOrderChange(params, ColumnSpec.of(side), model.getExpiry(), toggle)) {
                notifyDataSetChanged();
            }
        } else {
            Context context = rootView.getContext();
            if (context != null) {
                Toast.makeText(context, 2132086305, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Adapter for the middle data list, showing the shared rows with the single MiddleColumn.
     */
    public class ValueAdapter extends BaseTableAdapter {
        public List rows;
        public final ThemeAttrResolver attrResolver;
        public final int panelWidth;

        /**
         * Column hints are percentages of the screen width minus padding and fixed widths;
         * whatever is left of this panel's inner width is shared evenly. Example: screen 1080,
         * padding 20, panel 432, fixed 100, one column at 20% gives (1060 - 100) * 20 / 100 = 192
         * and extra (412 - 192) / 1 = 220; at 50% the hint 480 exceeds 412, so 0.
         */
        @Override public int computeExtraColumnWidth(List columns, ViewGroup root) {
            int padding = horizontalPadding(root);
            int totalWidth = getScreenWidth(root.getContext()) - padding;
            int innerWidth = panelWidth - padding;
            int used = 0;
            for (Object obj : columns) {
                BaseTableRowFactory component = (BaseTableRowFactory) obj;
                used += component.getFixedWidth();
            }
            int consumed = 0;
            int count = 0;
            for (Object obj : columns) {
                BaseTableRowFactory component = (BaseTableRowFactory) obj;
                int hint = (totalWidth - used) * component.getWidthPercent() / 100;
                consumed += hint;
                count++;
            }
            if (innerWidth > consumed) {
                return (innerWidth - consumed) / count;
            }
            return 0;
        }

        /**
         * The middle panel's columns are MiddleColumn instances; the accent flag is not used.
         */
        @Override public ColumnViewHolder createCell(atws.shared.ui.table.ColumnSpec column, View rowView, boolean accent) {
            return ((MiddleColumn)column).createViewHolder(rowView, attrResolver);
        }

        public ValueAdapter(Activity activity, int layoutId, List rows, ThemeAttrResolver attrResolver, int panelWidth) {
            super(activity, layoutId, createColumnModel());
            this.rows = rows;
            this.attrResolver = attrResolver;
            this.panelWidth = panelWidth;
        }

        @Override public List loadRows() { return rows; }

        @Override public void refreshView() {}

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (PerfLogger.enabled) {
                perfTracer.start();
            }
            View row = super.getView(position, convertView, parent);
            // Every row gets the measured rowHeight so rows in the three lists have equal heights
            // and scroll in step.
            row.getLayoutParams().height = rowHeight;
            if (PerfLogger.enabled) {
                perfTracer.stop();
            }
            return row;
        }
     }

    /**
     * Adapter for one side panel; leftPanel selects the side and is passed to column holders and
     * to applyRowSelection.
     */
    public class PanelAdapter extends BaseTableAdapter {
        public final OptionChainTableAdapter owner;
        public final boolean leftPanel;
        public List rows;
        public final SydaLioOptions sydaLio;
        public final ThemeAttrResolver attrResolver;
        public final int panelWidth;

        /**
         * Same computation as ValueAdapter.computeExtraColumnWidth, using this side panel's width.
         */
        @Override public int computeExtraColumnWidth(List columns, ViewGroup root) {
            int padding = horizontalPadding(root);
            int totalWidth = getScreenWidth(root.getContext()) - padding;
            int innerWidth = panelWidth - padding;
            int used = 0;
            for (Object obj : columns) {
                BaseTableRowFactory component = (BaseTableRowFactory) obj;
                used += component.getFixedWidth();
            }
            int consumed = 0;
            int count = 0;
            for (Object obj : columns) {
                BaseTableRowFactory component = (BaseTableRowFactory) obj;
                int hint = (totalWidth - used) * component.getWidthPercent() / 100;
                consumed += hint;
                count++;
            }
            if (innerWidth > consumed) {
                return (innerWidth - consumed) / count;
            }
            return 0;
        }

        /**
         * Option columns build their own holder with this panel's side flag. Any other column gets
         * the base holder; if that is a SydaLioViewHolder it receives the resolver and options,
         * and the row view gets a touch listener that sends row taps to applyRowSelection, with
         * the toggle flag taken from the column.
         */
        @Override public ColumnViewHolder createCell(atws.shared.ui.table.ColumnSpec column, View rowView, boolean accent) {
            ColumnViewHolder cell;
            if (column instanceof BaseOptionColumn) {
                cell = ((BaseOptionColumn) column).createViewHolder(rowView, leftPanel, attrResolver);
            } else {
                cell = super.createCell(column, rowView, accent);
                if (cell instanceof SydaLioViewHolder) {
                    SydaLioViewHolder holder = (SydaLioViewHolder) cell;
                    holder.setAttrResolver(attrResolver);
                    holder.setSydaLio(sydaLio);
                    final WebAppColumn webColumn = (WebAppColumn) column;
                    rowView.setOnTouchListener(new ChooserTouchListener() {
                        @Override
                        public void onTouchRow(ListView listView, int position) {
                            if (listView.getAdapter() instanceof PanelAdapter) {
                                boolean right = webColumn.isToggle();
                                PanelAdapter owner = PanelAdapter.this;
                                owner.getOuterAdapter().applyRowSelection(position, owner.leftPanel, right);
                            }
                        }
                    });
                }
            }
            return cell;
        }

        public PanelAdapter(Activity activity, int layoutId, boolean leftPanel, OptionChainTableAdapter owner, List rows, ThemeAttrResolver attrResolver, int panelWidth) {
            super(activity, layoutId, TableLayouts.optionChainLayout());
            this.owner = owner;
            this.rows = rows;
            this.leftPanel = leftPanel;
            this.attrResolver = attrResolver;
            this.panelWidth = panelWidth;
            // Options are created only when the layout enables them and stay null otherwise.
            sydaLio = getLayout().isSydaLioEnabled() ? new SydaLioOptions().forPanel(leftPanel) : null;
        }

        public OptionChainTableAdapter getOwner() { return owner; }

        /**
         * When the cells are narrower than the panel's inner width, a 10 px high spacer fills the
         * gap plus the trailing space and is placed after the view whose id is derived from the
         * child count. Example: panel 744, padding 24, cells 600, trailing 16 gives a 136 px
         * spacer; wider cells get none.
         */
        @Override
        public void addTrailingSpacer(ViewGroup view, int totalWidth) {
            if (view == null) return;
            int childCount = view.getChildCount();
            int padding = horizontalPadding(view);
            int width = panelWidth - padding;
            if (totalWidth <= width) {
                totalWidth = width - totalWidth + getTrailingSpace();
                if (totalWidth > 0) {
                    Context context = view.getContext();
                    View spacer = new View(context);
                    view.addView(spacer);
                    RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)spacer.getLayoutParams();
                    layout.width = totalWidth;
                    layout.height = 10;
                    layout.addRule(RelativeLayout.END_OF, childCount + 1862861107);
                }
            }
        }

        @Override public List loadRows() { return rows; }

        @Override
        public void refreshView() {
            // Same view ids as the two header scrollers found in the constructor, so each panel
            // refreshes its own header row.
            int resId = leftPanel ? 2131429877 : 2131431071;
            super.refreshRow(owner.getRootView().findViewById(resId));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (PerfLogger.enabled) {
                perfTracer.start();
            }
            View row = super.getView(position, convertView, parent);
            row.getLayoutParams().height = rowHeight;
            if (PerfLogger.enabled) {
                perfTracer.stop();
            }
            return row;
        }

         final OptionChainTableAdapter getOuterAdapter() { return OptionChainTableAdapter.this; }
    }

    public View getRootView() { return rootView; }

    /**
     * Attaches adapters only on the first ready layout; later calls do nothing.
     */
    @Override public void onLayoutReady() {
        if (!animationDone) completeAnimation();
    }

    /**
     * Adapters are attached only here and only to lists without one. The flag is set and the
     * pending action cleared before it runs, so any runWhenReady call inside it runs at once; the
     * lists are then notified.
     */
    public void completeAnimation() {
        for (int i = 0; i < 3; i++) {
            ListView listView = listViews.get(i);
            if (listView.getAdapter() == null) {
                listView.setAdapter((ListAdapter) adapters.get(i));
            }
        }
        animationDone = true;
        Runnable pending = pendingAction;
        pendingAction = null;
        if (pending != null) {
            pending.run();
        }
        notifyDataSetChanged();
        PerfLogger.logIfEnabled("animationEnded");
    }
}

/*
 * Feeds the trades ListView from a TradesDataModel. rebuildItems turns each trade into a row, adds
 * either an empty-state row or at most one contract clarification row, re-sorts, and reports the
 * trades to the fragment. The two view types are clarification rows, which use a single-column
 * layout and their own layout id, and all other rows, which use the base layout. TradesSorter
 * orders rows by type, then by the chosen sort method, then by date with the newest first, then by
 * hash code.
 */
package atws.activity.trades;

import amc.datamodel.trades.TradesDataModel;

import android.content.Context;
import android.widget.ListView;

import atws.shared.ui.table.BaseLayoutManager;
import atws.shared.ui.table.BaseTableAdapter;
import atws.shared.ui.table.SingleColumn;
import atws.shared.ui.table.TableCallbacks;
import atws.shared.ui.table.TableLayout;

import clarification.ClarificationManager;

import control.OrderSide;

import crypto.ContractClarificationOrigin;

import sorting.SortHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import rows.TableRow;

import common.StringUtils;

import tradedata.TradeData;

import trades.TradeSortMethod;

import utils.DateUtils2;
import utils.ListDiffUtils;
import utils.Logger;

public class TradesAdapter extends BaseTableAdapter {

    public final TradesFragment fragment;
    public final TableLayout viewFactory;
    public final ListView listView;
    public TradesDataModel dataModel;
    /**
     * Starts at the default method. setSortMethod re-sorts only when a different method is chosen.
     */
    public TradeSortMethod sortMethod = TradeSortMethod.Companion.getDefault();

    public TradesAdapter(TradesFragment fragment) {
        this(fragment, 2131624076, BaseLayoutManager.tradesNewLayout());
    }

    public TradesAdapter(TradesFragment fragment, int layoutResId, TableLayout rowOnClickProcessor) {
        super(fragment, layoutResId, rowOnClickProcessor);
        listView = (ListView) findView(2131431820);
        listView.setAdapter(this);
        this.fragment = fragment;
        // Used only for ContractTradeRow; all other rows get their layout from the base adapter.
        this.viewFactory = new TableLayout(TableLayout.of(new SingleColumn()));
    }

    @Override
    public SortHelper createSortHelper(final Context context) {
        return new TradesSorter(context, this, false);
    }

    @Override
    public TableLayout tableLayoutOf(TableRow row) {
        return getItemRenderer((TradesTableRow) row);
    }

    @Override
    public int viewTypeOf(TableRow row) {
        return getViewType((TradesTableRow) row);
    }

    @Override
    public int layoutIdOf(TableRow row) {
        return getItemLayoutId((TradesTableRow) row);
    }

    public void refreshView() {
        applySort();
    }

    /**
     * This class never adds an empty-state row, so an empty model yields an empty list.
     */
    public boolean showsEmptyState() {
        return false;
    }

    /**
     * Does nothing until setDataModel has supplied a model. The displayed list is cleared and
     * refilled in place.
     */
    public void rebuildItems() {
        if (dataModel == null) {
            return;
        }
        List displayedRows = getTableRows();
        displayedRows.clear();
        // Iterates over a copy, so the rows and the list passed to the fragment do not change if
        // the model's list changes later.
        List<TradeData> tradeList = new ArrayList<>(dataModel.getTrades());
        for (TradeData tradeData : tradeList) {
            displayedRows.add(new TradesTableRow(tradeData));
        }

        // A clarification row is considered only when at least one trade exists.
        if (tradeList.isEmpty()) {
            if (showsEmptyState()) {
                displayedRows.add(new TradesTableRow.NoDataRow(getEmptyMessage()));
            }
        } else {
            addClarificationRow(displayedRows, tradeList);
        }

        // The list takes focus only when it holds trades.
        listView.setFocusable(!tradeList.isEmpty());
        notifyRowsChanged();
        refreshView();
        // The fragment gets the trades in model order; sorting applies only to the table rows.
        fragment.onTradesUpdated(tradeList);
    }

    public void addClarificationRow(List whatIfTableRows, List finalTrades) {
        // Only the first trade with a non-empty conid is checked. Trades with conids "", "A" and
        // "B" check "A" alone, so at most one clarification row is added.
        List<TradeData> tradesWithConId = ListDiffUtils.filter(finalTrades, t -> hasContractValue((TradeData) t));
        if (Logger.isNotEmpty(tradesWithConId)) {
            String conid = tradesWithConId.get(0).getConid();
            if (ClarificationManager.instance().isClarificationNeeded(conid, ContractClarificationOrigin.POSITION_LIST)) {
                whatIfTableRows.add(new TradesTableRow.ContractTradeRow(conid, this::refreshAfterUpdate));
            }
        }
    }

    /**
     * A true flag rebuilds every row so the clarification row can appear or go. A false flag only
     * redraws the current rows.
     */
    public final void refreshAfterUpdate(boolean hasClarifications) {
        if (hasClarifications) {
            rebuildItems();
        }
        notifyDataSetChanged();
    }

    public void setDataModel(TradesDataModel dataModel) {
        this.dataModel = dataModel;
    }

    /**
     * Returns true only when the method changed and the rows were re-sorted; setting the same
     * method again does nothing and returns false.
     */
    public boolean setSortMethod(TradeSortMethod sortMethod) {
        if (this.sortMethod != sortMethod) {
            this.sortMethod = sortMethod;
            applySort();
            return true;
        }
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows that report themselves disabled cannot be clicked.
        return !((TradesTableRow) getItem(position)).isDisabled();
    }

    /**
     * Both values must stay below getViewTypeCount, which is 2, because the ListView requires view
     * types in the range from zero to that count minus one.
     */
    public int getViewType(TradesTableRow model) {
        if (model instanceof TradesTableRow.ContractTradeRow) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public TableLayout getItemRenderer(TradesTableRow model) {
        return model instanceof TradesTableRow.ContractTradeRow ? viewFactory : super.tableLayoutOf(model);
    }

    public int getItemLayoutId(TradesTableRow model) {
        return model instanceof TradesTableRow.ContractTradeRow ? 2131624277 : super.layoutIdOf(model);
    }

    public static TradeSortMethod getSortMethod(TradesAdapter adapter) {
        return adapter.sortMethod;
    }

    public static boolean hasContractValue(TradeData t) {
        return StringUtils.isNotEmpty(t.getConid());
    }

    public class TradesSorter extends SortHelper {

        /**
         * A single Calendar is reused for every date conversion this sorter performs.
         */
        public final Calendar calendar = Calendar.getInstance();

        public TradesSorter(Context context, TableCallbacks clickCallbackListener, boolean showInBackground) {
            super(context, clickCallbackListener, showInBackground);
        }

        @Override
        public List sort(List itemsList) {
            try {
                Comparator<TradesTableRow> sortComparator;
                // The default branch covers the date sort and any other method, ordering rows
                // newest first.
                switch (TradesAdapter.getSortMethod(TradesAdapter.this)) {
                    case ALPHABETICAL_SYMBOL:
                        sortComparator = symbolComparator(true);
                        break;
                    case ALPHABETICAL_SYMBOL_REVERSED:
                        sortComparator = symbolComparator(false);
                        break;
                    case BUYS_AND_SELLS:
                        sortComparator = buySellComparator(true);
                        break;
                    case SELLS_AND_BUYS:
                        sortComparator = buySellComparator(false);
                        break;
                    default:
                        sortComparator = dateComparator();
                }
                // Rows are grouped by type first, the chosen order applies within a group, date
                // breaks ties, and hash code breaks the rest. Any exception thrown while sorting
                // is logged and the base SortHelper ordering is returned instead.
                itemsList.sort(typeComparator().thenComparing(sortComparator).thenComparing(dateComparator()).thenComparingInt(Object::hashCode));
            } catch (Exception e) {
                Logger.error(e);
                return super.sort(itemsList);
            }
            return itemsList;
        }

        public final Comparator<TradesTableRow> dateComparator() {
            return (lhs, rhs) -> compareDate(lhs, rhs);
        }

        public final Comparator<TradesTableRow> symbolComparator(final boolean isAlphabetical) {
            return (lhs, rhs) -> compareBySymbol(isAlphabetical, lhs, rhs);
        }

        public final Comparator<TradesTableRow> typeComparator() {
            return (lhs, rhs) -> compareByType(lhs, rhs);
        }

        public final Comparator<TradesTableRow> buySellComparator(boolean isEmptyRowTop) {
            return (lhs, rhs) -> compareBuySell(isEmptyRowTop, lhs, rhs);
        }

        /**
         * Two AbstractTradesRow instances compare by their view type. Such a row sorts after a row
         * of any other kind, so a plain row against one returns -1. Two other rows compare as
         * equal.
         */
        public static int compareByType(TradesTableRow lhs, TradesTableRow rhs) {
            if (lhs instanceof TradesTableRow.AbstractTradesRow && rhs instanceof TradesTableRow.AbstractTradesRow) {
                return Integer.compare(((TradesTableRow.AbstractTradesRow) lhs).getViewType(), ((TradesTableRow.AbstractTradesRow) rhs).getViewType());
            } else if (lhs instanceof TradesTableRow.AbstractTradesRow) {
                return 1;
            } else if (rhs instanceof TradesTableRow.AbstractTradesRow) {
                return -1;
            } else {
                return 0;
            }
        }

        /**
         * Reverse order swaps the operands. For "A" against "B", the alphabetical result is
         * negative and the reversed result positive. A null display name on either side counts as
         * equal, which leaves the order to the date comparator.
         */
        public static int compareBySymbol(boolean alphabetical, TradesTableRow lhs, TradesTableRow rhs) {
            TradesTableRow first = alphabetical ? lhs : rhs;
            TradesTableRow second = alphabetical ? rhs : lhs;
            String sym1 = first.getDisplayName();
            String sym2 = second.getDisplayName();
            if (sym1 != null && sym2 != null) {
                return sym1.compareTo(sym2);
            } else {
                return 0;
            }
        }

        public final long dateMillis(TradesTableRow row) {
            return DateUtils2.toCalendar(row.getTradeData().getTradeTime(), calendar).getTimeInMillis();
        }

        /**
         * The operands are swapped, so later trades come first. With lhs at 1000 ms and rhs at
         * 2000 ms the result is 1, which places lhs after rhs.
         */
        public final int compareDate(TradesTableRow lhs, TradesTableRow rhs) {
            return Long.compare(dateMillis(rhs), dateMillis(lhs));
        }

        /**
         * With buysFirst set, buys rank 1 and sells rank 2; without it the two ranks swap. Other
         * sides rank at their sort order plus 2, so a sort order of 1 gives 3. Sort orders of
         * Integer.MAX_VALUE - 2 and above are capped at Integer.MAX_VALUE to keep the addition
         * from overflowing.
         */
        public final int sortRank(TradesTableRow row, boolean buysFirst) {
            OrderSide orderSide = OrderSide.fromCode(row.getTradeData().getOrderSide());
            if (orderSide == OrderSide.BUY) {
                return buysFirst ? 1 : 2;
            } else if (orderSide == OrderSide.SELL) {
                return buysFirst ? 2 : 1;
            } else {
                return orderSide.getSortOrder() >= Integer.MAX_VALUE - 2 ? Integer.MAX_VALUE : orderSide.getSortOrder() + 2;
            }
        }

        /**
         * BUYS_AND_SELLS passes true, putting buys first, and SELLS_AND_BUYS passes false.
         */
        public final int compareBuySell(boolean buysFirst, TradesTableRow lhs, TradesTableRow rhs) {
            return Integer.compare(sortRank(lhs, buysFirst), sortRank(rhs, buysFirst));
        }
    }
}

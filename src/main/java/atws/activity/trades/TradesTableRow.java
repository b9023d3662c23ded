/*
 * Wraps one TradeData record as a table row. At construction it derives the record's OrderSide
 * (kept in contract) and its SecurityType (kept in currency). The accessors read from the record,
 * and most of them return null or false when there is no record. Subclasses of AbstractTradesRow
 * pass a null record and report isTradeRow false. ContractTradeRow carries a label and a
 * clarification callback with view type 3, and NoDataRow carries a message with view type 1. A
 * single static Calendar is shared by every row for date formatting.
 */
package atws.activity.trades;

import android.content.Context;

import atws.shared.sydalio.SydaLioItem;
import atws.shared.crypto.ContractClarificationUILogic;
import atws.shared.ui.table.TableRowTypes;

import app.navigation.ColumnTitleProvider;

import control.OrderSide;

import java.util.Calendar;

import app.contract.SecurityType;

import common.StringUtils;

import tradedata.TradeData;
import trades.TradeRecordProvider;

import utils.TextFormatter;
import utils.DateUtils2;

/**
 * Table row that wraps one TradeData. Header and message rows subclass it with a null record.
 */
public class TradesTableRow extends rows.TableRow implements ColumnTitleProvider, TradeRecordProvider {
    /**
     * One instance shared by all rows and passed to DateUtils2.format in getFormattedDate.
     */
    public static final Calendar calendar = Calendar.getInstance();
    public final TradeData tradeData;
    public final SecurityType currency;
    /**
     * Only getDisplayName writes this, and only for futures rows that have a description.
     * Otherwise it stays null and the name is recomputed on every call.
     */
    public String cachedDisplayName;
    public final OrderSide contract;

    public TradesTableRow(TradeData tradeData) {
        this.tradeData = tradeData;
        // Stays null for rows with no record or no side code; otherwise it is parsed with
        // OrderSide.fromCode.
        contract = (tradeData == null || tradeData.getSide() == null) ? null : OrderSide.fromCode(tradeData.getSide());
        // A null record gives SecurityType.UNKNOWN instead of parsing a type code.
        currency = tradeData != null ? SecurityType.fromCode(tradeData.getSecType()) : SecurityType.UNKNOWN;
    }

    @Override
    public boolean isSelectable() {
        return tradeData != null && tradeData.isSelectable();
    }

    /** A row that can't be picked (a message or header row without a trade) is shown disabled in the list. */
    public boolean isDisabled() {
        return !isSelectable();
    }

    @Override
    public TradeData getTradeData() {
        return tradeData;
    }

    public TradeData getTrade() {
        return tradeData;
    }

    public boolean hasTradeData() {
        return tradeData != null;
    }

    public SecurityType getSecType() {
        return currency;
    }

    public String getExecId() {
        return tradeData != null ? tradeData.getExecutionId() : null;
    }

    public String getSymbol() {
        return tradeData != null ? tradeData.getSymbol() : null;
    }

    /** The contract line of the trade: its display name and subtitle. */
    public String getInfo() {
        return getDisplayText();
    }

    public boolean isLiquidation() {
        return tradeData != null && tradeData.isLiquidation();
    }

    @Override
    public String getDisplayName() {
        // Needs a non-null tradeData unless a cached name exists. An empty symbol falls back to
        // the description. For a futures type with a description, the result becomes "description
        // symbol": description "Desc" and symbol "SYM" give "Desc SYM", and this is cached. In
        // every other case the plain symbol is returned.
        if (!StringUtils.isEmpty(cachedDisplayName)) {
            return cachedDisplayName;
        }
        String symbol = tradeData.getSymbol();
        String displayName = tradeData.getDescription();
        if (StringUtils.isEmpty(symbol)) {
            symbol = displayName;
        } else if (StringUtils.isNotEmpty(displayName) && SecurityType.isFuturesCode(tradeData.getSecType())) {
            cachedDisplayName = symbol = displayName + " " + symbol;
        }
        return symbol;
    }

    @Override
    public String getKey() {
        return tradeData != null ? tradeData.getTradeKey() : null;
    }

    public SecurityType getCurrency() {
        return currency;
    }

    public String getSymbolText() {
        return tradeData.getSymbolText();
    }

    public String getDisplayText() {
        // Joins the display name and the subtitle with one space and leaves out any empty part:
        // "SYM" and "Sub" give "SYM Sub", and a row with only a subtitle gives "Sub". The result
        // can be an empty string.
        StringBuilder sb = new StringBuilder();

        String displayName = getDisplayName();
        if (StringUtils.isNotEmpty(displayName)) {
            sb.append(displayName);
        }
        String secondLine = tradeData != null ? tradeData.getSubtitle() : null;
        if (StringUtils.isNotEmpty(secondLine)) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(secondLine);
        }
        return sb.toString();
    }

    public int getCurrencyName(Context context) {
        // Returns the int that TextFormatter.getSideColor gives for the record's raw side code; it
        // needs a non-null record.
        return TextFormatter.getSideColor(tradeData.getSide(), context);
    }

    public String getFormattedDate() {
        // Formats the record's trade time with the static calendar that all rows share.
        return DateUtils2.format(tradeData.getTradeTime(), calendar);
    }

    public boolean isTradeRow() {
        return true;
    }

    public OrderSide getContract() {
        return contract;
    }

    @Override
    public String toString() {
        return "TradesTableRow[" + getDisplayName() + ", TradeRow=" + isTradeRow() + "]";
    }

    @Override
    public String getColumnHeader(int id, SydaLioItem tableChooser) {
        // Column text comes from the record by column id. The chooser argument is not used, and
        // rows with no record return null.
        return tradeData != null ? tradeData.getColumnValue(id) : null;
    }

    @Override
    public String getColumnTitle(int id, SydaLioItem metrics) {
        // Delegates to getColumnHeader, so the title and the header text are always the same
        // value.
        return getColumnHeader(id, metrics);
    }

    /**
     * Base class for rows that are not trades. The null record makes isSelectable false, which
     * makes isDisabled true, and every subclass must supply a view type.
     */
    public static abstract class AbstractTradesRow extends TradesTableRow {
        public AbstractTradesRow() {
            super(null);
        }

        @Override
        public boolean isTradeRow() {
            return false;
        }

        public abstract int getViewType();
    }

    /**
     * Row with a clarification label and callback; it always reports hasClarification as true and
     * uses view type 3.
     */
    public static class ContractTradeRow extends AbstractTradesRow implements TableRowTypes.ClarificationRow {
        public final String label;
        public final ContractClarificationUILogic.ClarificationCallback clarification;

        public ContractTradeRow(String label, ContractClarificationUILogic.ClarificationCallback clarification) {
            this.label = label;
            this.clarification = clarification;
        }

        @Override
        public boolean hasClarification() {
            return true;
        }


        @Override
        public String getLabel() {
            return label;
        }

        @Override
        public int getViewType() {
            return 3;
        }

        @Override
        public ContractClarificationUILogic.ClarificationCallback getClarification() {
            return clarification;
        }
    }

    /**
     * Message row with view type 1; rowIndex starts at 0 and is a public mutable field.
     */
    public static class NoDataRow extends AbstractTradesRow {
        public String message;
        public int rowIndex;

        public NoDataRow(String message) {
            this.message = message;
            rowIndex = 0;
        }

        @Override
        public int getViewType() {
            return 1;
        }

        public int getRowIndex() {
            return rowIndex;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            // Returns a fixed string and does not call getDisplayName, which would need a trade
            // record.
            return "TradesTableRow.NoDataRow[]";
        }
    }

}

package app.format;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import common.StringUtils;

import tradedata.TradeData;

import utils.DateUtils2;
import utils.NumberUtils;

import ws.services.AggTradeDataService;

/**
 * The texts of a trade's screen: its prices, its time (the time alone for a trade of today, else
 * the date with it) and an aggregated trade's title.
 */
public final class QuoteFormatter {
    private QuoteFormatter() {
    }

    /** A price or amount in up to 5 decimals (a forex price's); none (or not a number) gives an empty text. */
    public static String formatPrice(Double value) {
        return value == null || value.isNaN() ? "" : NumberUtils.RATE_FORMAT.format(value);
    }

    /** The trade's time: the time alone when it is of now's day, else the date and time; none gives an empty text. */
    public static String formatDateText(TradeData tradeData, Calendar now) {
        long time = tradeData.getTradeTime();
        if (time <= 0) {
            return "";
        }
        Calendar traded = Calendar.getInstance(now.getTimeZone());
        traded.setTimeInMillis(time);
        boolean sameDay = traded.get(Calendar.YEAR) == now.get(Calendar.YEAR) && traded.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
        return (sameDay ? DateUtils2.timeFormat : DateUtils2.DATE_TIME_FORMAT).format(new Date(time));
    }

    /**
     * An aggregated trade's title: its symbol and the contract it traded (the underlying's
     * description), or the legs of a combination's trade.
     */
    public static CharSequence buildTradeTitle(AggTradeDataService.AggTrade trade, boolean multiLeg) {
        StringBuilder title = new StringBuilder(StringUtils.notNull(trade.getSymbol()));
        ArrayList<String> legs = trade.getLegs();
        String detail = multiLeg && !legs.isEmpty() ? String.join(", ", legs) : trade.getUnderlyingContract();
        if (StringUtils.isNotEmpty(detail)) {
            title.append(' ').append(detail);
        }
        return title.toString();
    }

    /**
     * A trade's title, as buildTradeTitle gives an aggregated trade's: its symbol and the contract it
     * traded (the underlying's description), or a combination's description (its legs).
     */
    public static CharSequence buildContractLabel(TradeData trade, boolean multiLeg) {
        StringBuilder title = new StringBuilder(StringUtils.notNull(trade.getSymbol()));
        String detail = multiLeg ? trade.getDescription() : trade.getUnderlyingContract();
        if (StringUtils.isNotEmpty(detail)) {
            title.append(' ').append(detail);
        }
        return title.toString();
    }
}

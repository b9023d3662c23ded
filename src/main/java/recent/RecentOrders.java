package recent;

import app.contract.ConidExchange;

import atws.impact.search.ScreenerCriteriaStore;

import common.ILogger;
import common.StringUtils;

import control.Record;

/**
 * The contracts that order tickets were opened on go into the recent-contracts store, the latest
 * first.
 */
public final class RecentOrders {
    private RecentOrders() {
    }

    /** Adds the record's contract; false when there is no store or the record has no contract id yet. */
    public static boolean addToRecent(ScreenerCriteriaStore store, Record record, ILogger logger) {
        if (store == null || record == null || StringUtils.isEmpty(record.getConidEx())) {
            logger.log("RecentOrders.addToRecent: no store or no contract yet");
            return false;
        }
        store.add(record.getSymbol(), new ConidExchange(record.getConidEx()), record.getExchange());
        return true;
    }
}

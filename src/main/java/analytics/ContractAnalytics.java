package analytics;

import android.content.Context;

import common.ILogger;

import control.Record;

/**
 * The usage analytics of the contract screens. Stand-in: there is no analytics service here; an
 * opened contract becomes a usage event of Analytics2 (the application's log).
 */
public final class ContractAnalytics {

    private ContractAnalytics() {
    }

    /** A contract's details were opened (once its security type is known). */
    public static void trackOpen(Context context, Record record, ILogger logger) {
        if (record == null) {
            return;
        }
        if (logger != null) {
            logger.log(".trackOpen " + record.getConidEx() + " " + record.getSecType());
        }
        Analytics2.logEvent("ContractDetailsOpened:" + record.getSecType());
    }
}

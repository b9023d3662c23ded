package pricealert;

import android.app.Activity;
import android.content.Intent;

import alerts.AccountProvider;
import alerts.ConditionType;

import app.navigation.ServiceLocator;

import atws.shared.activity.alerts.AlertConditionWrapper;
import atws.shared.activity.alerts.AlertDataParcel;

import control.Record;

import java.util.ArrayList;
import java.util.List;

import utils.Logger;

/**
 * Makes a price alert of a screen's contract: a price condition at the chosen price, crossed from
 * where the price is now (at or above a price over the last one, at or below one under it), opened
 * in the alert editor for the user to save.
 */
public final class PriceAlertHelper {
    private PriceAlertHelper() {
    }

    /**
     * @param startPrice the alert's price
     * @param qty the quantity the user looked at (the alert editor does not take one)
     * @param endTime when the alert ends (ms; 0 or less: it stays until cancelled)
     */
    public static void create(String startPrice, String qty, long endTime, PriceAlertHost host) {
        Record record = host.getRecord();
        Activity activity = host.getActivity3();
        if (record == null || activity == null) {
            Logger.logError("PriceAlertHelper.create: no contract or screen for the alert at " + startPrice);
            return;
        }
        String conidEx = record.getConidEx();
        AccountProvider.AlertConditionItem condition = new AccountProvider.AlertConditionItem();
        condition.setType(ConditionType.CONDITION_PRICE.key());
        condition.setContract(conidEx);
        condition.setValue(startPrice);
        condition.setOperator(isAbove(startPrice, record.getLastPrice()) ? ">=" : "<=");
        List conditions = new ArrayList();
        conditions.add(new AlertConditionWrapper(condition));
        AlertDataParcel alert = new AlertDataParcel.AlertModelBuilder().conditions(conditions).conidExchange(conidEx)
                .enabled(true).tif(endTime > 0 ? "GTD" : "GTC").source("chart").build();
        Intent intent = ServiceLocator.getAlertIntentFactory().createIntent(activity, alert, null);
        activity.startActivity(intent);
    }

    /** The price is over the last price (a last price that doesn't parse counts as under it). */
    static boolean isAbove(String price, String lastPrice) {
        try {
            return lastPrice == null || Double.parseDouble(price) >= Double.parseDouble(lastPrice);
        } catch (NumberFormatException e) {
            return true;
        }
    }
}

package atws.shared.chart;

import android.app.Activity;

import atws.shared.activity.base.BaseActivityScreen;
import atws.shared.activity.base.ChartScreenLogic;

import control.Record;

import records.OcaView;
import records.RecordCallback;

import utils.Logger;

/**
 * Maintains subscription to updates of instrument record
 */
public class ChartSubscription {
    public final Record record;
    public RecordCallback subscriber;
    public final BaseActivityScreen chartActivity;

    /**
     * Registers the record with the chart activity as soon as the subscription is constructed.
     */
    public ChartSubscription(BaseActivityScreen fragmentActivity, Record rec) {
        record = rec;
        chartActivity = fragmentActivity;

        getChartActivity().addRecord(rec.getKey(), rec);
    }

    public ChartScreenLogic getChartActivity() {
        // The activity logic must be a ChartScreenLogic, or this cast throws.
        return (ChartScreenLogic) chartActivity.getActivityLogic();
    }

    public RecordCallback getSubscriber() {
        return subscriber;
    }

    /**
     * setSubscriber must have been called first.
     */
    public void updateSubscription(OcaView oca) {
        subscriber.setListener(oca);
        subscriber.updateRecord(record);
    }

    public void setSubscriber(RecordCallback sub) {
        subscriber = sub;
    }

    public void subscribe() {
        record.subscribe(subscriber);

        Logger.debug("FullScreenChartSubscription subscribed", true);
    }

    /**
     * Detaches the listener only. The record stays subscribed until unsubscribe.
     */
    public void clearUpdates(Activity activity) {
        subscriber.setListener(null);
    }

    public void unsubscribe() {
        record.unsubscribe(subscriber);

        Logger.debug("FullScreenChartSubscription unsubscribed", true);
    }
}

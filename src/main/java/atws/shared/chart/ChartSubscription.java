/*
 * Ties one instrument Record to a RecordCallback subscriber and tracks whether that subscriber is
 * subscribed and whether updates are suspended. The constructor registers the record with the
 * chart screen logic. setSubscriber must run before subscribe, updateSubscription or clearUpdates,
 * which use the subscriber without a null check; attachActivity, resubscribe and setSuspended
 * return quietly when it is null. Together the subscribed and suspended flags decide whether
 * resubscribe and setSuspended call the record's subscribe or unsubscribe.
 */
package atws.shared.chart;

import android.app.Activity;

import atws.shared.activity.base.BaseActivityScreen;
import atws.shared.activity.base.ChartScreenLogic;

import control.Record;

import control.RecordListener;
import records.RecordCallback;

import utils.Logger;

/**
 * Maintains subscription to updates of instrument record
 */
public class ChartSubscription {
    public final Record record;
    public RecordCallback subscriber;
    public final BaseActivityScreen chartActivity;
    public boolean subscribed;
    public boolean suspended;

    public ChartSubscription(BaseActivityScreen fragmentActivity, Record rec) {
        record = rec;
        chartActivity = fragmentActivity;

        // Registers the record under its key with the screen logic before any subscriber exists.
        getChartActivity().addRecord(rec.getKey(), rec);
    }

    public ChartScreenLogic getChartActivity() {
        // The cast throws ClassCastException if the screen's activity logic is not a
        // ChartScreenLogic.
        return (ChartScreenLogic) chartActivity.getActivityLogic();
    }

    public RecordCallback getSubscriber() {
        return subscriber;
    }

    public void updateSubscription(RecordListener oca) {
        subscriber.setListener(oca);
        subscriber.updateRecord(record);
    }

    public void setSubscriber(RecordCallback sub) {
        subscriber = sub;
    }

    public void subscribe() {
        record.subscribe(subscriber);
        subscribed = true;

        Logger.debug("FullScreenChartSubscription subscribed", true);
    }

    public static boolean isDebugEnabled() {
        return Logger.isDebugEnabled();
    }

    /** The activity that shows the record hears its changes from now on. */
    public void attachActivity(Activity activity) {
        if (subscriber != null && activity instanceof RecordListener) {
            subscriber.setListener((RecordListener) activity);
        }
    }

    /** Subscribes the record anew (a screen that comes back asks for its data again). */
    public void resubscribe() {
        if (subscriber == null) {
            return;
        }
        // The existing subscription is dropped before subscribing again; while suspended, the
        // record ends up unsubscribed.
        if (subscribed) {
            unsubscribe();
        }
        if (!suspended) {
            subscribe();
        }
    }

    /** A suspended chart follows no record; resuming it subscribes again. */
    public void setSuspended(boolean suspend) {
        // A call with the current value does nothing; the flag is stored even without a
        // subscriber, so a later resubscribe honours it.
        if (suspend == suspended) {
            return;
        }
        suspended = suspend;
        if (subscriber == null) {
            return;
        }
        if (suspend && subscribed) {
            unsubscribe();
        } else if (!suspend && !subscribed) {
            subscribe();
        }
    }

    /**
     * Clears only the listener; the record stays subscribed and the subscribed flag is unchanged.
     */
    public void clearUpdates(Activity activity) {
        subscriber.setListener(null);
    }

    public void unsubscribe() {
        record.unsubscribe(subscriber);
        subscribed = false;

        Logger.debug("FullScreenChartSubscription unsubscribed", true);
    }
}

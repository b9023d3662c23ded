/*
 * Keeps one record subscribed for a contract-details screen and connects it to a RecordCallback
 * presenter. The constructor puts the record into the activity view's record holder and closes any
 * registered subscription with the same key whose record has a different conid. onResume
 * subscribes the presenter and queues market data, then requests contract details until a reply or
 * a failure sets detailsLoaded; onPause unsubscribes. setPresenter must run before attachActivity,
 * attachFragment or onActivityDetached, which call methods on the presenter.
 */
package atws.activity.contractdetails2;

import app.attrs.SubscriptionManager;

import records.RecordCallback;

import android.app.Activity;

import atws.activity.base.ActivityCallbacks;
import atws.shared.activity.base.BaseActivityScreen;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.RecordActivityView;
import atws.shared.activity.base.RecordHolder;

import app.contract.CommissionInfo;
import commission.CommissionInfoCallback;

import control.ControlRegistry;
import control.Record;
import control.RecordListener;

import common.StringUtils;

import utils.Logger;

import columns.ActionBarConfig;
import columns.ColumnIds;
import mktdata.FlagUtils;

public abstract class ContractDetailsSubscription3 extends BaseActivityScreen {

    /**
     * Passed to unsubscribe on the next onPause and then reset, so a refresh request covers a
     * single pause.
     */
    public boolean needsRefresh;
    public RecordCallback presenter;
    public final Record record;
    public boolean detailsLoaded = false;

    public ContractDetailsSubscription3(BaseSubscription.SubscriptionKey subscriptionKey, Record record) {
        super(subscriptionKey);
        this.record = record;
        // The record is stored only when the activity holder exists as a RecordActivityView.
        RecordHolder recordHolder = getActivityView();
        if (recordHolder != null) {
            recordHolder.putRecord(record.getRecordKey(), record);
        }
        ContractDetailsSubscription3 existing = (ContractDetailsSubscription3) SubscriptionManager.getSubscription(subscriptionKey());
        // A subscription under the same key for the same conid is left open; only a different
        // record is closed, without clearAll.
        if (existing != null && !existing.isSameRecord(record)) {
            existing.close(false);
            Logger.warning("BaseContractDetailsSubscription subscription with same key but different record found!");
        }
    }

    @Override
    public void onResume() {
        // Market data is queued only when subscribe returns true.
        if (getRecord().subscribe(presenter, true)) {
            ControlRegistry.getInstance().queueMarketData(getRecord());
        }
        super.onResume();
        // Because a failed request also sets detailsLoaded, details are not requested again on
        // later resumes either way.
        if (!detailsLoaded) {
            requestRecordData();
        }
    }

    @Override
    public void onPause() {
        getRecord().unsubscribe(presenter, needsRefresh);
        needsRefresh = false;
        super.onPause();
    }

    @Override
    public void onSubscriptionClosed(boolean clearAll) {
        // Clears all control subscriptions only when clearAll is true.
        if (clearAll) {
            ControlRegistry.getInstance().clearSubscriptions();
        }
    }

    @Override
    public void onActivityDetached(Activity fragmentActivity) {
        fragmentActivity.removeDialog(40);
        // Dropping the listener stops the presenter from calling into the detached screen.
        presenter.setListener(null);
        super.onActivityDetached(fragmentActivity);
    }

    public RecordCallback getPresenter() {
        return presenter;
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    public RecordActivityView getActivityView() {
        return (RecordActivityView) getActivityHolder();
    }

    public void attachActivity(Activity activity, RecordListener ocaView) {
        super.bindActivity(activity);
        // The listener is set first, so the immediate updateRecord reaches the new screen.
        presenter.setListener(ocaView);
        presenter.updateRecord(getRecord());
    }

    public void attachFragment(ActivityCallbacks fragment, RecordListener ocaView) {
        super.bindFragment(fragment);
        presenter.setListener(ocaView);
        presenter.updateRecord(getRecord());
    }

    public Record getRecord() {
        return record;
    }

    /**
     * Asks only for the flags of the DETAILS column. On success the details are stored on the
     * record and the presenter gets the updated record; either outcome sets detailsLoaded.
     */
    public final void requestRecordData() {
        CommissionInfoCallback contractDetailsCallback = new CommissionInfoCallback() {
            @Override
            public void onCommissionFailed(String contractId) {
                detailsLoaded = true;
            }

            @Override
            public void onCommissionInfo(CommissionInfo commissionInfo) {
                getRecord().setDetails(commissionInfo);
                getPresenter().updateRecord(getRecord());
                detailsLoaded = true;
            }
        };
        getRecord().requestContractDetails(contractDetailsCallback, FlagUtils.toRequestFlags(FlagUtils.toFlagList(new ActionBarConfig(ColumnIds.DETAILS))));
    }

    @Override
    public void onDetach(Activity activity) {
        RecordActivityView activityView = getActivityView();
        if (activityView != null) {
            activityView.onUnsubscribe();
        }
        super.onDetach(activity);
    }

    /**
     * Compares by conid only. otherRecord must not be null.
     */
    public boolean isSameRecord(Record otherRecord) {
        return StringUtils.stringsEqual(record.getConid(), otherRecord.getConid());
    }

    public void setPresenter(RecordCallback recordCallback) {
        presenter = recordCallback;
    }

}

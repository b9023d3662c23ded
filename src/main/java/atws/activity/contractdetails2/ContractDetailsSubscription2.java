/*
 * Keeps the contract record's market-data subscription for one contract-details section,
 * identified by sectionId, and ties it to that section's wrapper while the activity is attached.
 * Attaching looks the wrapper up on the ContractDetailsActivity2 and binds the shared
 * RecordCallback to it. Detaching releases the callback and clears the wrapper. Subscribe,
 * unsubscribe and the update requests pass the same callback to the record and queue a market-data
 * request through ControlRegistry when the record reports a change.
 */
package atws.activity.contractdetails2;

import app.contract.SecurityType;

import android.app.Activity;

import atws.shared.activity.base.BaseSubscription;

import control.ControlRegistry;
import control.Record;

import records.RecordCallback;

import utils.Logger;

public class ContractDetailsSubscription2 extends BaseSubscription {

    public Record record;
    public final String sectionId;
    public SecurityType marketType;
    public BaseCdSectionWrapper sectionWrapper;
    /**
     * One callback per subscription. The record subscribes, unsubscribes and re-reads column flags
     * for it, and it is rebound to whichever section wrapper is current.
     */
    public RecordCallback sectionSet = new RecordCallback();

    public ContractDetailsSubscription2(Activity activity, String sectionId) {
        super(createKey(activity));
        // The activity must be a ContractDetailsActivity2 or this cast throws; the record is taken
        // from it once and kept.
        ContractDetailsActivity2 cda = (ContractDetailsActivity2) activity;
        record = cda.getRecord();
        this.sectionId = sectionId;
    }

    @Override
    public void onSubscribe() {
        // Passing true means no market-data request is queued here, even if subscribing changed
        // the record.
        updateRecordSubscription(true);
    }

    @Override
    public void onUnsubscribe() {
        updateStatusSubscription(true);
    }

    public RecordCallback getSectionSet() {
        return sectionSet;
    }

    @Override
    public void onActivityDetached(Activity activity) {
        detachSection((ContractDetailsActivity2) activity);
    }

    public void attachSection(ContractDetailsActivity2 cda) {
        BaseCdSectionWrapper cdSectionWrapper = findSection(cda);
        // With no matching section the activity is closed and a warning logged; the null wrapper
        // is still stored and bound below.
        if (cdSectionWrapper == null) {
            cda.finish();
            Logger.warn("No section wrapper for section subscription, id=" + getSectionId());
        }

        setSectionWrapper(cdSectionWrapper);
        sectionSet.bind(getSectionWrapper());
    }

    public BaseCdSectionWrapper findSection(ContractDetailsActivity2 cda) {
        return cda.getSection(getSectionId());
    }

    public final String getSectionId() {
        return sectionId;
    }

    public void bindIfVisible(BaseCdSectionWrapper section) {
        if (section.isExpanded()) {
            sectionSet.bind(section);
            // Passing false lets a changed subscription queue a market-data request right away.
            updateRecordSubscription(false);
        }
    }

    @Override
    public void onActivityAttached(Activity activity) {
        attachSection((ContractDetailsActivity2) activity);
    }

    public void onVisibleChanged(boolean visible) {
    }

    /** The section can show once the screen has it. */
    public boolean isReadyToShow() {
        return getSectionWrapper() != null;
    }

    /** A section now shows other fields (e.g. expanded or collapsed): the record is asked for its columns again. */
    public void onSectionStateChanged(BaseCdSectionWrapper section) {
        if (record.addFlagsListener(sectionSet, true)) {
            ControlRegistry.getInstance().queueMarketData(record);
        }
    }

    /**
     * The section's fields changed (another market type): the record is asked for their columns
     * again; force asks the server even when the record already follows those columns.
     */
    public void requestUpdate(boolean force) {
        // addFlagsListener is evaluated first, so the flags are re-read even when force is set.
        // force only decides the request when that call returns false.
        if (record.addFlagsListener(sectionSet, true) || force) {
            ControlRegistry.getInstance().queueMarketData(record);
        }
    }

    public SecurityType getMarketType() {
        return marketType;
    }

    public void setMarketType(SecurityType marketType) {
        this.marketType = marketType;
    }

    public BaseCdSectionWrapper getSectionWrapper() {
        return sectionWrapper;
    }

    public void setSectionWrapper(BaseCdSectionWrapper sectionWrapper) {
        this.sectionWrapper = sectionWrapper;
    }

    public void updateRecordSubscription(boolean areReady) {
        // Example: subscribe returns true and areReady is false, so the request is queued; with
        // areReady true nothing is queued.
        if (record.subscribe(sectionSet, true) && !areReady) {
            ControlRegistry.getInstance().queueMarketData(record);
        }
    }

    public void detachSection(ContractDetailsActivity2 cda) {
        // Undoes the bind made in attachSection, then drops the wrapper, so isReadyToShow returns
        // false until the next attach.
        sectionSet.release(null);
        setSectionWrapper(null);
    }

    public void updateStatusSubscription(boolean areReady) {
        if (record.unsubscribe(sectionSet, true) && !areReady) {
            ControlRegistry.getInstance().queueMarketData(record);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ": " + getSectionId();
    }
}

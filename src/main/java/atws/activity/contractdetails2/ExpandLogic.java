/*
 * Controller for the contract summary section; it owns one Record and the RecordCallback
 * subscribed to it. The section reports its underlying conid through loadRecord, which fetches the
 * record once and subscribes the callback. attachSection binds the callback to the section's
 * RecordListener and replays the current record. A record subscription change subscribes the
 * record and a status subscription change releases it, each asking for an update unless the flag
 * is set.
 */
package atws.activity.contractdetails2;

import android.app.Activity;

import atws.shared.persistent.SectionDescriptor;

import common.StringUtils;

import control.Record;
import control.ControlRegistry;

import records.RecordCallback;

public class ExpandLogic extends ContractDetailsSubscription2 {
    public RecordCallback dataHelper = new RecordCallback();

    public Record record;

    public ExpandLogic(Activity activity) {
        super(activity, SectionDescriptor.CONTRACT_SUMMARY.getSectionKey());
    }

    @Override
    public void detach(Activity activity) {
        detachSection((ContractDetailsActivity2) activity);
    }

    @Override
    public void attachSection(ContractDetailsActivity2 activity) {
        super.attachSection(activity);
        ContractSummarySection sectionWrapper = (ContractSummarySection) getSectionWrapper();
        dataHelper.bind(sectionWrapper.getRecordListener());

        // Replays the loaded record so a re-attached section shows data without waiting for the
        // next update.
        if (record != null) {
            dataHelper.updateRecord(record);
        }
    }

    @Override
    public void bindIfVisible(BaseCdSectionWrapper sectionWrapper) {
        ContractSummarySection contractSummarySection = (ContractSummarySection) sectionWrapper;
        if (record != null && contractSummarySection.isExpanded()) {
            // Rebinding here points the callback at this section's listener before the record is
            // subscribed again.
            dataHelper.bind(contractSummarySection.getRecordListener());
            subscribeRecord(false);
        }
    }

    @Override
    public void attach(Activity activity) {
        attachSection((ContractDetailsActivity2) activity);
    }

    @Override
    public void updateRecordSubscription(boolean isUnmarked) {
        super.updateRecordSubscription(isUnmarked);
        subscribeRecord(isUnmarked);
    }

    @Override
    public void detachSection(ContractDetailsActivity2 activity) {
        super.detachSection(activity);
        // Unsubscribe section data listener
        dataHelper.setListener(null);
    }

    @Override
    public void updateStatusSubscription(boolean isUnmarked) {
        super.updateStatusSubscription(isUnmarked);
        releaseRecord(isUnmarked);
    }

    public void loadRecord(String conid) {
        // Loads only once: after record is set, later conids are ignored.
        if (StringUtils.isNotEmpty(conid) && record == null) {
            record = ControlRegistry.getInstance().getRecord(conid);
            subscribeRecord(false);
        }
    }

    public final void subscribeRecord(boolean isOff) {
        // An update is requested only when subscribe returns true and isOff is false.
        if (record != null && record.subscribe(dataHelper, true) && !isOff) {
            ControlRegistry.getInstance().requestUpdate(record);
        }
    }

    public Record getRecord() {
        return record;
    }

    public final void releaseRecord(boolean isOff) {
        if (record != null) {
            record.unsubscribe(dataHelper, true);
            if (!isOff) {
                ControlRegistry.getInstance().requestUpdate(record);
            }
        }
    }
}

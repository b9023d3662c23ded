/*
 * Subscription logic for the impact order screen. Allocation choices come from the secondary
 * allocation accounts. Option-roll detection reads the contract's order type. The requested record
 * ids gain the three option performance columns when the contract's option flag parses true and
 * its security type is supported by the performance detail fragment.
 */
package app.order.editor;

import app.contract.SecurityType;
import app.orderentry.impact.ImpactOrderWrapper;

import atws.impact.options.details.ImpactOptPerfDetailFragment;
import atws.shared.activity.orders.OrderEntryBuilder;
import atws.shared.activity.orders.OrderSubscriptionLogic;

import control.ContractRecord;
import control.OrderTypes;
import control.Record;

import columns.ColumnIds;

import java.util.Arrays;
import java.util.List;

import orders.OrderRulesResponse;

import utils.Logger;

public class ImpactOrderSupport extends OrderSubscriptionLogic {
    public ImpactOrderSupport(OrderEntryBuilder dataHolder, ImpactOrderWrapper orderWrapper, boolean readOnly) {
        super(dataHolder, orderWrapper, readOnly);
    }

    @Override
    public List getAllocationsFor(OrderRulesResponse orderRules) {
        return OrderSubscriptionLogic.getSecondaryAllocationAccounts(orderRules);
    }

    @Override
    public boolean isMobileOptionRoll() {
        ContractRecord contract = getContract();
        return contract != null && OrderTypes.isOptionRoll(contract.getOrderType());
    }

    /*
     * Adds the option performance fields when the record is flagged and its security type supports them.
     */
    @Override
    public List/* <Integer> */ getRequestedRecordIds() {
        final List/* <Integer> */ recordIds = super.getRequestedRecordIds();
        final Record record = getContract();
        // With no contract, the list from super is returned unchanged.
        if (record != null) {
            // The flag is parsed with a default of false, so a missing or unparsable flag adds no
            // columns.
            if (Logger.parseBoolean(record.getOptionFlag(), false)
                    && ImpactOptPerfDetailFragment.supportsSecType(SecurityType.fromCode(record.getSecTypeCode()))) {
                recordIds.addAll(Arrays.asList(new Integer[]{ColumnIds.OPT_PERF_PRIMARY, ColumnIds.OPT_PERF_SECONDARY,
                        ColumnIds.OPT_PERF_TERTIARY}));
            }
        }
        return recordIds;
    }
}

package atws.activity.contractdetails2;

import atws.activity.contractdetails.ContractDetailsSections;

import contractdetails.ContractDetailsData;

import control.Record;

/**
 * Section callbacks plus the header state a section is shown with.
 */
public interface ContractDetailsSectionListener extends ContractDetailsSections.SectionCallbacks {
    // The trade panel's screen implements only the callbacks: its header shows, expanded.
    default boolean isExpanded() {
        return true;
    }

    default boolean isClickable() {
        return isSelectionEnabled();
    }

    default boolean isHeaderHidden() {
        return false;
    }

    /** The screen has its record. */
    default boolean isInitialized() {
        return getRecord() != null;
    }

    /** The record's trading permissions haven't come yet. */
    default boolean isProgressShown() {
        Record record = getRecord();
        return record != null && record.tradingPermissions() == null;
    }

    /** The record came with no market data types to trade in. */
    default boolean hasNoMarketTypes() {
        Record record = getRecord();
        return record != null && "".equals(record.tradingPermissions());
    }

    /** The trade panel can show its state: the screen has its record. */
    default boolean isPanelReady() {
        return isInitialized();
    }

    /** The trade panel hides where the user may not trade. */
    default boolean isPanelHidden() {
        return !isTradingEnabled();
    }

    /** The contract the screen shows (from its record). */
    default ContractDetailsData getContractDetails() {
        return ContractDetailsData.fromRecord(getRecord());
    }

    /** The user may not trade here. */
    default boolean hasNoPermissions() {
        return !isTradingEnabled();
    }
}

package atws.activity.contractdetails2;

import atws.activity.contractdetails.ContractDetailsSections;

/**
 * Section callbacks plus the header state a section is shown with.
 */
public interface ContractDetailsSectionListener extends ContractDetailsSections.SectionCallbacks {
    boolean isExpanded();

    boolean isClickable();

    boolean isHeaderHidden();
}

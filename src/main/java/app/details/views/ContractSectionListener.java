/*
 * Extends the section listener with queries for whether a section expands and whether it can be
 * selected.
 */
package app.details.views;

import atws.activity.contractdetails.ContractDetailsSections;

public interface ContractSectionListener extends ContractDetailsSections.SectionListener {
    boolean isExpandable();

    boolean isSelectable();
}

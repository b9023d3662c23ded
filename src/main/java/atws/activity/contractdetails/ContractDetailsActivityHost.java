/*
 * Adds to the contract details host a call that refreshes the shown content.
 */
package atws.activity.contractdetails;

public interface ContractDetailsActivityHost extends ContractDetailsHost {
    void refreshContent();
}

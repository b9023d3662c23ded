/*
 * Empty abstract base class; it declares no fields or methods.
 */
package atws.activity.contractdetails2;

public abstract class ContractSectionBase {
}

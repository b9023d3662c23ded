/*
 * Declares an empty abstract class that has no fields or methods.
 */
package atws.activity.contractdetails4;

public abstract class ContractDetails4Stub {
}

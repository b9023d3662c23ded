/*
 * Wraps a single contract name string in its own internal type.
 */
package atws.activity.quotes.simplified

internal class ContractName(val contractName: String)

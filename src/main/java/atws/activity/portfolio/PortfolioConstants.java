/*
 * Final class with no members; it declares no constants.
 */
package atws.activity.portfolio;

public final class PortfolioConstants {
}

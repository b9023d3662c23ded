/*
 * Abstract type with no members.
 */
package atws.activity.portfolio;

public abstract class PortfolioPlaceholder {
}

/*
 * Declares an empty abstract base with no members or behaviour.
 */
package atws.activity.portfolio;

public abstract class EmptyPortfolioBase  {
}

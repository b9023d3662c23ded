/*
 * Decides whether a portfolio page is available, given whether the account is affiliated.
 */
package atws.activity.portfolio;

public interface PortfolioPageChecker {

    boolean isPageAvailable(PortfolioPageNames tab, boolean isAffiliatedAccount);
}

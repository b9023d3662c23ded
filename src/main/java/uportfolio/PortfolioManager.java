package uportfolio;

/** Hands the portfolio data of the session to the screens that show it (set by the portfolio part). */
public interface PortfolioManager {
}

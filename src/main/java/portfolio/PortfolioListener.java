package portfolio;

/** A screen that shows the portfolio's counters: told of each summary and of an account change. */
public interface PortfolioListener {
    void onSummary(PortfolioSummary.Summary summary);

    void onAccountChanged(String id);
}

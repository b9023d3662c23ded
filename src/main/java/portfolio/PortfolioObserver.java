package portfolio;

/** Told of each new portfolio summary (PortfolioManager) and of an account's summary that is gone. */
public interface PortfolioObserver {
    void onSummaryUpdated(PortfolioSummary.Summary summary);

    void onSectionRemoved(String sectionId);
}

package uportfolio;

import portfolio.Partition;

/** Hears a portfolio's changes: its positions, its totals (a partition), whether it is shown, a position gone. */
public interface PortfolioListener {
    default void onPartitionChanged(UPortfolio portfolio, Partition partition) {
    }

    default void onVisibilityChanged(UPortfolio portfolio, boolean visibility) {
    }

    /** An answer brought the portfolio's positions (UPortfolio.getPositions holds them now). */
    default void onPositionsChanged(UPortfolio portfolio) {
    }

    /** The position at that index of the portfolio's previous answer is no longer held. */
    default void onPositionRemoved(UPortfolio portfolio, int id) {
    }
}

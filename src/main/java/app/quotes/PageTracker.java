package app.quotes;

/**
 * Knows which of the quotes pages is shown.
 */
public interface PageTracker {
    int getCurrentPageIndex();

    void setCurrentPageIndex(int index);
}

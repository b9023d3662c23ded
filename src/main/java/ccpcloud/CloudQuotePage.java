package ccpcloud;

import atws.shared.activity.quotes.QuotePageType;

/**
 * A quotes page as the cloud storage knows it.
 */
public interface CloudQuotePage {
    QuotePageType getType();

    /** A page the server gives every user; the user can't remove it from the cloud. */
    boolean isPredefined();
}

package quotepage

import watchlist.QuotesPage

/**
 * What a quotes page shows besides its rows. A page the user did not make (a predefined list or a
 * scanner's result) shows the provider's guidelines below its rows; a locked one also its brand
 * label.
 */
object QuotePageUtils {
    @JvmStatic
    fun showGuidelines(quotePage: QuotesPage): Boolean = !quotePage.isUserList()

    @JvmStatic
    fun showGuidelinesBrandLabel(quotePage: QuotesPage): Boolean = showGuidelines(quotePage) && quotePage.isLocked()
}

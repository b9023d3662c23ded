package scanner;

/**
 * The scanners page's subscription (app.scanners.ScannersListSubscription) as its page sees it: it
 * keeps the list's host and hears what becomes of the list's request.
 */
public interface ScannerPage extends ScannersListListener {
}

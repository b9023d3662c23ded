package scanner;

import atws.shared.activity.base.SharedActionHost;

/**
 * A scanner screen's subscription as the scanner's table and controller see it: it holds the
 * scanner's presenter, hears when the quotes of the results fail or the scan's state changes, and
 * gives the screen's action host (the rows' actions).
 */
public interface ScannerListener {
    ScannerPresenter getScannerPresenter();

    void onScannerQuotesFailed(String[] requestIds);

    void onStateChanged();

    SharedActionHost getScreenActionHost();
}

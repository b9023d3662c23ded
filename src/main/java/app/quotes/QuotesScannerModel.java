/*
 * Runs a scanner query for the current quotes page and saves the resulting contracts into the page
 * model, provided that page is a scanner page. The constructor registers scannerListener with the
 * scanner launcher. Its onInstruments callback parses the page's scanner JSON, cancels the earlier
 * query and sends a new one whose rows arrive at quotesListener. Results and errors both pass
 * through updateQuotesInUi, which saves rows on the UI thread only while the current page still
 * has the id captured at construction. release cancels the query and unregisters the listener;
 * stop only cancels.
 */
package app.quotes;

import org.json.JSONObject;

import mktdata.ScannerRequest;

import android.app.Activity;
import android.os.Bundle;

import common.StringUtils;

import atws.shared.util.BaseUIUtil;

import app.contract.ConidExchange;

import control.ControlRegistry;

import watchlist.QuotesPage;

import scanner.ScannerData;
import scanner.ScannerLauncher;
import scanner.ScannerResults;
import scanner.ScannerRowsCallback;

import utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Subscribes for the results of Scanner query and shows them on the page.
 */
public class QuotesScannerModel {

    /**
     * Id returned by the last sendScannerQuery; passing it to sendDispatcherText cancels that
     * query.
     */
    public String scannerSubscriptionId;

    /** Identifies requested Scanner Page. */
    public final String pageId;

    /** Scanner String. */
    public String scannerPageName;

    /**
     * Null when the constructor found a non-scanner page; in that case subscribe is not called and
     * no listener is registered.
     */
    public final QuotesSubscription pageModel;

    public QuotesScannerModel(QuotesSubscription pageModel) {
        final QuotesPage page = pageModel.getModel().getCurrentPage();
        if (page.isScanner()) {
            this.pageModel = pageModel;
            pageId = pageModel.getModel().getCurrentPage().getId();
            subscribe();
        } else {
            this.pageModel = null;
            this.pageId = null;
            Logger.warning("QuotesScannerModel: incorrect page type=" + page.getType());
        }
    }

    /**
     * Callback for getting results.
     */
    public final ScannerRequest.Listener scannerListener = new ScannerRequest.Listener() {
        // Hops to the UI thread, and updateQuotesInUi then posts again. The page's rows are
        // replaced by an empty list if it is still the same page, and the single error is shown.
        @Override
        public void onError(final String error) {
            Logger.warning("QuotesScannerModel.error:" + error);
            BaseUIUtil.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String[] errorArr = { error };
                    updateQuotesInUi(Collections.emptyList(), errorArr);
                }
            });
        }

        @Override
        public void onInstruments() {
            final QuotesPage page = pageModel.getModel().getCurrentPage();
            String pageSentId = page.getId();

            // Callbacks that arrive after the user moved to another page are ignored, since the
            // query would fill the wrong page.
            if (StringUtils.equals(pageSentId, pageId)) {
                String areqPageName = page.getScannerJson();
                // If the JSON equals that of the last query, the running subscription already
                // matches and nothing is resent; clearScannerPageName forces the next callback to
                // resend.
                if (StringUtils.equals(areqPageName, scannerPageName)) {
                    return;
                }
                scannerPageName = areqPageName;

                // The page keeps its scanner as the scanner store does: {"name", "instrument",
                // "type", "location", "filters"}.
                scanner.ScannerRequest instruments = null;
                try {
                    // Example: {"type":"T","location":"L"} gives a request with type T, the page's
                    // scan type as instrument, location L and 0. A missing type throws and is
                    // logged, and no query is sent; because scannerPageName is already updated,
                    // the same JSON is not retried until it is cleared.
                    JSONObject scannerJson = new JSONObject(scannerPageName);
                    instruments = new scanner.ScannerRequest(scannerJson.getString("type"),
                            scannerJson.optString("instrument", page.getScanType()), scannerJson.optString("location"), 0);
                } catch (Exception e) {
                    Logger.error("QuotesScannerModel.onScannerInstruments", e);
                }

                if (instruments != null) {
                    pageModel.resumeSyncIfPending();
                    // The old subscription is cancelled before the new one is sent, so one query
                    // at a time feeds quotesListener.
                    ControlRegistry.getInstance().sendDispatcherText(scannerSubscriptionId); // cancel old one
                    scannerSubscriptionId = ControlRegistry.getInstance().sendScannerQuery(instruments, quotesListener);
                }
            } else {
                Logger.warning("QuotesScannerModel.onScannerInstruments: current page has been already changed");
            }
        }
    };


    /**
     * Callback for getting results.
     */
    public final ScannerRowsCallback quotesListener = new ScannerRowsCallback() {
        @Override
        public void onFail(String[] errors) {
            updateQuotesInUi(Collections.emptyList(), errors);
        }

        @Override
        public void onResults(ScannerResults results) {
            // Keeps each row's conidEx, wrapped as ConidExchange, in the order the scanner
            // returned the rows.
            List<ConidExchange> found = new ArrayList<>();
            for (ScannerData.Row row : results.rows()) {
                found.add(new ConidExchange(row.conidEx));
            }
            updateQuotesInUi(found, null);
        }
    };

    public void clearScannerPageName() {
        scannerPageName = null;
    }

    public void stop() {
        ControlRegistry.getInstance().sendDispatcherText(scannerSubscriptionId); // cancel Scanner subscription
        clearScannerPageName();
    }

    /** The page no longer shows the scanner: its subscription is cancelled. */
    public void release() {
        stop();
        ScannerLauncher.getInstance().removeListener(scannerListener);
    }

    /**
     * Saving rows and showing errors are separate steps. Errors appear even if the page has
     * changed, but only when an activity is available. Each error is followed by a newline in the
     * dialog text.
     */
    public void updateQuotesInUi(final List rows, final String[] errors) {
        BaseUIUtil.postOnUiThread(
                new Runnable() {
                    public void run() {
                        String currentPageId = pageModel.getModel().getCurrentPage().getId();
                        // make sure we are on the same page here
                        if (StringUtils.equals(currentPageId, pageId)) {
                            pageModel.saveScannerRows(rows);
                        } else {
                            Logger.debug(String.format("QuotesScannerModel.onScannerQuotesInUI: skipped update since Scanner was requested for ID=%s, current ID=%s", pageId, currentPageId));
                        }

                        if (!StringUtils.isEmpty(errors)) {
                            StringBuilder sb = new StringBuilder();
                            for (String error : errors) {
                                sb.append(error);
                                sb.append("\n");
                            }
                            Activity activity = pageModel.getActivity();
                            if (activity != null) {
                                Bundle args = new Bundle();
                                args.putString("atws.activity.scanner.rt_errors", sb.toString());
                                activity.showDialog(182, args);
                            }
                        }
                    }
                });
    }

    public String getPageIdValue() {
        return pageId;
    }

    public void subscribe() {
        ScannerLauncher.getInstance().addListener(scannerListener);
    }
}

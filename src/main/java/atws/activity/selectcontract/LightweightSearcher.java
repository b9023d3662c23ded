/*
 * Answers synchronously whether a search may have results: search picks a path by mode and calls
 * the callback exactly once on every path. In watchlist mode it scans the contracts of each
 * watchlist page and stops at the first match. The portfolio and calendar modes report true
 * without checking, and any other mode reports false.
 */
package atws.activity.selectcontract;

import common.StringUtils;

import watchlist.QuotesPage;
import watchlist.QuotesPageManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Performs a lightweight check whether a search in the given mode may find results
 * and reports the outcome to the callback.
 */
public class LightweightSearcher {

    public interface ResultCallback {
        void onResult(boolean resultsFound);
    }

    public final ResultCallback callback;

    public LightweightSearcher(ResultCallback callback) {
        this.callback = callback;
    }

    public void search(SearchMode mode, String symbol) {
        switch (mode) {
            case WATCHLIST:
                // Blank input, for example "   ", reports false without loading any pages.
                String trimmed = symbol.trim();
                if (trimmed.length() == 0) {
                    callback.onResult(false);
                    return;
                }
                // Matching is a case-insensitive prefix test: " ibm " becomes "IBM", which matches
                // a symbol "IBMX" or a company name "IBM Corp" but not "XIBM".
                String searchUpper = trimmed.toUpperCase();
                QuotesPageManager pageManager = new QuotesPageManager("WATCHLIST");
                List<QuotesPage> pages = pageManager.getPages();
                int pagesSize = pages.size();
                for (int i = 0; i < pagesSize; i++) {
                    CopyOnWriteArrayList<app.contract.Contract> conList = pages.get(i).getContracts();
                    for (int j = 0; j < conList.size(); j++) {
                        app.contract.Contract contract = conList.get(j);
                        String contractSymbol = contract.getSymbol();
                        boolean found =
                            StringUtils.isNotEmpty(contractSymbol) &&
                            contractSymbol.toUpperCase().startsWith(searchUpper);
                        if (!found) {
                            // Company name, then description, are tried only when the earlier
                            // field did not match; a null value becomes an empty string and so
                            // never matches the non-empty search.
                            found = StringUtils.nullToEmpty(contract.getCompanyName())
                                .toUpperCase().startsWith(searchUpper);
                        }
                        if (!found) {
                            found = StringUtils.nullToEmpty(contract.getDescription())
                                .toUpperCase().startsWith(searchUpper);
                        }
                        if (found) {
                            callback.onResult(true);
                            return;
                        }
                    }
                }
                // Reached only when no contract on any page matched.
                callback.onResult(false);
                break;
            case PORTFOLIO:
            case PARTITIONED_PORTFOLIO:
            case CALENDAR:
                // No local check for these modes; results are always reported
                callback.onResult(true);
                break;
            default:
                callback.onResult(false);
                break;
        }
    }

    public enum SearchMode {
        WATCHLIST,
        PORTFOLIO,
        PARTITIONED_PORTFOLIO,
        CALENDAR
    }
}

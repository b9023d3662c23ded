/*
 * A scanner-results version of the search quotes screen. Its subscription is a
 * QuotesWatchlistSubscription restored from the fragment arguments, which hold the extras built by
 * QuotesFromScannerActivity.createIntent. The same extras feed the add-to-watchlist button. An
 * import button saves the current page through QuotesPageManager and reports the outcome through
 * showMessage. Rows are drawn by ScannerAdapter, and contract details open as transparent screens.
 */
package atws.activity.quotes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import atws.shared.activity.base.BaseSubscription;
import atws.shared.util.BaseUIUtil;

import app.contract.Contract;

import contractdetails.ContractDetailsData;

import control.Record;
import control.ControlRegistry;

import app.navigation.ActivityDialogs;

import app.quotes.QuotesAdapter;
import app.quotes.QuotesSearchSubscription;
import app.quotes.QuotesSubscription;
import app.quotes.QuotesWatchlistSubscription;

import resources.ResourceStrings;

import resources.Resources2;

import utils.ResultCallback;

import watchlist.QuoteRow;
import watchlist.QuotesPage;
import watchlist.QuotesPageManager;

public class QuotesFromScannerFragment extends QuotesSearchFragment {

    @Override
    public void onRowClicked(int position, RecyclerView.Adapter rowsAdapter) {
        QuoteRow row = (QuoteRow) ((QuotesAdapter) rowsAdapter).getRow(position);
        // In restricted mode, clicks on a restricted row are ignored; every other click goes to
        // the parent handler.
        if (!ControlRegistry.getInstance().getFeatures().isRestrictedMode() || !row.isRestricted()) {
            super.onRowClicked(position, rowsAdapter);
        }
    }

    @Override
    public void onViewCreatedGuarded(View fragRoot, Bundle savedInstanceState) {
        super.onViewCreatedGuarded(fragRoot, savedInstanceState);
        BaseUIUtil.setVisibleOrGone(fragRoot.findViewById(2131431119), true);
        View importView = fragRoot.findViewById(2131431146);
        if (importView != null) {
            importView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current page goes to QuotesPageManager.importPage. On failure the error
                    // text is shown; on success the returned string is formatted into a resource
                    // message.
                    QuotesPageManager.importPage(QuotesFromScannerFragment.this.getPageManager().getCurrentPage(), new ResultCallback() {
                        @Override
                        public void onFailure(String error) {
                            showMessage(error, false);
                        }

                        @Override
                        public void onSuccess(Object result) {
                            // The success result is cast to String, so importPage must deliver a
                            // String here.
                            showSuccess((String) result);
                        }

                        public void showSuccess(String success) {
                            showMessage(Resources2.format(ResourceStrings.getString(2132085705), success), true);
                        }
                    });
                }
            });
        }
        View addView = fragRoot.findViewById(2131427758);
        if (addView != null) {
            addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = getArguments();
                    // These keys match the ones createIntent writes. A missing page name reads as
                    // null, and missing booleans read as false.
                    String scannerId = args.getString("atws.activity.QuotesFromScannerActivity.scannerId");
                    String pageName = args.getString("atws.quotes.pageName");
                    boolean readOnly = args.getBoolean("atws.activity.QuotesFromScannerActivity.scannerReadOnly");
                    boolean popUpToParent = args.getBoolean("atws.intent.collapse.stack.on.done");
                    QuotesSubscription subscription = getSubscription();
                    // The add happens only when the subscription is a QuotesWatchlistSubscription,
                    // as createSubscription builds; otherwise the click does nothing.
                    if (subscription instanceof QuotesWatchlistSubscription) {
                        ((QuotesWatchlistSubscription) subscription).addToWatchlist(scannerId, pageName, readOnly, popUpToParent);
                    }
                }
            });
        }
    }

    /**
     * Left empty, so a loading-state change does no work on this screen.
     */
    @Override
    public void onLoadingChanged(boolean loadingStateChanged) {
    }

    @Override
    public QuotesSearchSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... args) {
        // The subscription restores its state from the fragment arguments, which carry the scanner
        // extras.
        QuotesWatchlistSubscription quotesWatchlistSubscription = new QuotesWatchlistSubscription(getSubscriptionStatus(), getScreenName());
        quotesWatchlistSubscription.restoreState(getArguments());
        return quotesWatchlistSubscription;
    }

    public void showMessage(final String error, final boolean success) {
        // The UI work is posted to the main thread, so callbacks on any thread can call this. A
        // snackbar on the host activity's content view is preferred. Without that view, a long
        // toast goes to the current activity, and if there is no current activity the message is
        // dropped. The error text is shown for both outcomes; success is passed only to the
        // snackbar.
        BaseUIUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getHostActivity();
                View contentView = activity != null ? activity.findViewById(2131428600) : null;
                if (contentView != null) {
                    BaseUIUtil.showSnackbarMessage(activity, contentView, error, success);
                } else if (ActivityDialogs.getCurrentActivity() != null) {
                    Toast.makeText(ActivityDialogs.getCurrentActivity(), error, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public String getLoggerName() {
        return "QuotesFromScannerFragment";
    }

    @Override
    public Intent buildContractDetailsIntent(Contract contract, Record record, ContractDetailsData[] rowsData, boolean editContract) {
        Intent in = super.buildContractDetailsIntent(contract, record, rowsData, editContract);
        // Contract details launch as transparent, using the same extra that createIntent sets for
        // this screen.
        in.putExtra("atws.activity.transparent", true);
        return in;
    }

    @Override
    public QuotesAdapter createAdapter(QuotesPage quotesPage, boolean ownTable) {
        // refreshState becomes the adapter's page listener, and ScannerAdapter drops the
        // scanner-excluded column.
        return new ScannerAdapter(this, this, quotesPage, ownTable, refreshState, getSubscription(), getScreenName());
    }

}

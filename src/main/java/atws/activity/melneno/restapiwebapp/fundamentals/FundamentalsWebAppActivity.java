/*
 * Builds launch intents for the fundamentals web app and hosts its fragment in a toolbar activity.
 * createIntent starts from a clone of the FUNDAMENTALS background runner's context and applies the
 * symbol, contract, report and account values to it. When a REFRESH_FUNDAMENTALS request returns,
 * the fragment is told to refresh and RESULT_ESG_UPDATED is set for the caller.
 */
package atws.activity.melneno.restapiwebapp.fundamentals;

import android.content.Context;
import android.content.Intent;

import atws.activity.melneno.restapiwebapp.RestWebAppToolbarActivity;
import atws.shared.util.RequestCodes;
import atws.shared.web.WebAppContext;

import utils.Logger;

import melneno.RestWebAppName;
import melneno.BackgroundTaskRunner;

public class FundamentalsWebAppActivity extends RestWebAppToolbarActivity {
    /**
     * Result code reported through setResult after a refresh round trip.
     */
    public static int RESULT_ESG_UPDATED = 10;

    /**
     * Returns null when no background runner exists for FUNDAMENTALS, so callers must check the
     * result before starting the activity.
     */
    public static Intent createIntent(Context context, String symbol, Integer conid, String language, String[] availableReports, String serviceURL, String accountId, String protocolUrl) {
        BackgroundTaskRunner runner = BackgroundTaskRunner.forApp(RestWebAppName.FUNDAMENTALS);
        if (runner != null) {
            // The setters are applied to clone() of the runner's context, not to that context
            // itself.
            WebAppContext subData = runner.getWebAppContext().clone().
                    setSymbol(symbol).
                    setConid(conid).
                    setServiceUrl(serviceURL).
                    setAccountId(accountId).
                    setLanguage(language).
                    setAvailableReports(availableReports).
                    setProtocolUrl(protocolUrl);
            Intent activityIntent = new Intent(context, FundamentalsWebAppActivity.class);
            activityIntent.putExtra("atws.activity.webapp.url.data", subData);
            // Besides the context under the url-data key, the intent carries a transparent flag
            // set to true.
            activityIntent.putExtra("atws.activity.transparent", true);
            return activityIntent;
        }
        return null;
    }

    @Override
    public FundamentalsWebAppFragment createMainFragment() {
        FundamentalsWebAppFragment f = new FundamentalsWebAppFragment();
        f.setArguments(getIntent().getExtras());
        return f;
    }

    @Override
    public boolean isImpactApp() {
        return false;
    }

    @Override
    public void onActivityResultHook(int reqCode, int resultCode, Intent data) {
        // Handled for any resultCode. The web app is told to refresh, and RESULT_ESG_UPDATED is
        // passed back to this activity's caller.
        if (reqCode == RequestCodes.REFRESH_FUNDAMENTALS) {
            // When no fragment is found, the error is logged and no result is set.
            FundamentalsWebAppFragment f = (FundamentalsWebAppFragment) getMainFragment();
            if (f != null) {
                f.sendToWebApp("{\"action\":\"refresh\"}");
                setResult(RESULT_ESG_UPDATED);
            } else {
                Logger.err("FundamentalsWebAppActivity.onActivityResultGuarded fragment not found. Can't refresh webapp");
            }
        } else {
            super.onActivityResultHook(reqCode, resultCode, data);
        }
    }
}

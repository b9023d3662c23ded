/*
 * Tax optimizer web app activity: createIntent packs contract, account and instrument details into
 * a web app context, and the main fragment receives the intent extras. The toolbar title is set
 * from a string resource each time the fragment resumes. The default style is delegated to the
 * main fragment.
 */
package atws.activity.melneno.restapiwebapp.taxlot;

import common.StringUtils;

import resources.ResourceStrings;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import atws.activity.melneno.restapiwebapp.RestWebAppToolbarActivity;
import atws.shared.web.WebAppContext;

import utils.OptionalValue;

/**
 * Activity that hosts the tax optimizer web app.
 */
public class TaxOptimizerWebAppActivity extends RestWebAppToolbarActivity {
    public static Intent createIntent(Context ctx, Integer conid, String accountNumber, String symbol, String currencySymbol, String exchange) {
        Intent intent = new Intent(ctx, TaxOptimizerWebAppActivity.class);

        WebAppContext webAppCtx = new WebAppContext();
        webAppCtx.setConid(conid);
        // Null or empty optional values are left unset instead of stored; conid is passed through
        // as given.
        if (StringUtils.isNotEmpty(accountNumber)) {
            webAppCtx.setAccountCode(accountNumber);
        }
        if (StringUtils.isNotEmpty(symbol)) {
            webAppCtx.setSymbol(symbol);
        }
        if (StringUtils.isNotEmpty(currencySymbol)) {
            webAppCtx.setCurrency(currencySymbol);
        }
        if (StringUtils.isNotEmpty(exchange)) {
            webAppCtx.setExchange(exchange);
        }
        intent.putExtra("atws.activity.webapp.url.data", webAppCtx);
        return intent;
    }

    /**
     * Overwrites the toolbar title view's text on every fragment resume, which requires that view
     * to be a TextView.
     */
    @Override
    public void onResumeFragment() {
        ((TextView) getPrimaryToolbar().getTitleView()).setText(ResourceStrings.getString(2132086012));
    }

    @Override
    public TaxOptimizerWebAppFragment createMainFragment() {
        TaxOptimizerWebAppFragment fragment = new TaxOptimizerWebAppFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    @Override
    public OptionalValue getDefaultStyle() {
        // Falls back to an empty value while there is no main fragment.
        TaxOptimizerWebAppFragment fragment = (TaxOptimizerWebAppFragment) getMainFragment();
        return fragment != null ? fragment.getDefaultStyle() : OptionalValue.empty();
    }
}

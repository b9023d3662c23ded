/*
 * Quotes subscription for search results whose page manager never persists, so its contracts live
 * only in memory. restoreState rebuilds the pages and refills the current page from a saved
 * bundle. After a row is removed, the hosting predefined fragment is asked to refresh when
 * filtering the rows by isUnsubscribed gives an empty list.
 */
package app.quotes;

import android.os.Bundle;
import android.os.Parcelable;

import atws.activity.base.ActivityCallbacks;
import atws.activity.quotes.QuotesPredefinedFragment;
import atws.impact.quotes.ImpactQuotesPredefinedFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.logos.CompanyLogoManager;

import contractdetails.ContractDetailsData;

import app.contract.Contract;

import watchlist.QuoteRow;
import watchlist.QuotesPage;
import watchlist.QuotesPageManager;

import utils.ListDiffUtils;

/**
 * Subscription which is used for Watchlist/SearchResults page.
 */
public class QuotesSearchSubscription extends QuotesSubscription {

    public QuotesSearchSubscription(BaseSubscription.SubscriptionKey key, String subscriptionName) {
        super(key, subscriptionName);
    }

    /**
     * Reloads pages and restores the saved page name and contracts.
     */
    public void restoreState(Bundle savedInstanceState) {
        // Pages are reloaded first so the current page exists before the saved name and contracts
        // are applied. Without a bundle, the page stays as reloaded.
        reloadPages();
        QuotesPage page = getModel().getCurrentPage();
        if (savedInstanceState != null) {
            String pageName = savedInstanceState.getString("atws.quotes.pageName");
            page.setName(pageName);
            boolean hasLogos = savedInstanceState.getBoolean("atws.show_logos");
            Parcelable contractDetails[] = savedInstanceState.getParcelableArray("atws.quotes.contracts");
            for (Parcelable cd : contractDetails) {
                ContractDetailsData cdData = (ContractDetailsData) cd;
                Contract c = cdData.getContract();
                // Logos are requested only if the bundle says logos were shown, one small mark per
                // restored contract.
                if (hasLogos) {
                    CompanyLogoManager.getInstance().requestLogo(c, CompanyLogoManager.CompanyLogoType.MARK_SMALL);
                }
                page.addContract(c);
            }
        }
    }

    public static boolean isUnsubscribed(QuoteRow c) {
        return !c.isSubscribed();
    }

    @Override public void removeRowFromModel(QuoteRow row) {
        super.removeRowFromModel(row);

        ActivityCallbacks parentFrag = getHostFragment();
        // Example: when the filtered list of unsubscribed rows comes back empty, an Impact host
        // calls refreshResults and a classic predefined host calls refreshFromListener. Any other
        // host is left alone.
        if (ListDiffUtils.filter(getRows(), item -> isUnsubscribed((QuoteRow) item)).isEmpty()) {
            // let the predefined fragment refresh its list
            if (parentFrag instanceof ImpactQuotesPredefinedFragment) {
                ((ImpactQuotesPredefinedFragment) parentFrag).refreshResults();
            } else if (parentFrag instanceof QuotesPredefinedFragment) {
                ((QuotesPredefinedFragment) parentFrag).refreshFromListener();
            }
        }
    }

    @Override public QuotesPageManager createModel(String subscriptionName) {
        // Persistence is switched off and persist does nothing, so search-result pages are never
        // written out.
        return new QuotesPageManager(subscriptionName) {
            @Override public boolean isPersistent() {
                return false;
            }

            @Override public void persist() {
            }
        };
    }

    @Override
    public String getSubscriptionName() {
        return "QuotesSearchSubscription";
    }
}

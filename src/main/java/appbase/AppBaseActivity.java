package appbase;

import android.widget.Toast;

import app.attrs.SubscriptionManager;
import app.contract.Contract;
import app.quotes.QuotesSubscription;

import atws.activity.base.BaseActivity;
import atws.shared.activity.base.BaseSubscription;

import contract.ContractMessage;
import contract.ContractSelector;

import fields.FieldDefs;

import java.util.List;

import resources.ResourceStrings;

import watchlist.QuotesPage;
import watchlist.QuotesPageManager;

/** The base of the contract search and select screens: one contract query subscription per request. */
public abstract class AppBaseActivity extends BaseActivity {

    /** The key of the contract query subscription of a request. */
    public static BaseSubscription.SubscriptionKey queryContractKey(int reqId) {
        return new BaseSubscription.SubscriptionKey(AppBaseActivity.class.getName(), reqId);
    }

    /** The search and the select screens it opens share the query subscription of the request (the intent's counter). */
    @Override
    public BaseSubscription.SubscriptionKey getSubscriptionKey() {
        if (subscriptionKey == null) {
            subscriptionKey = queryContractKey(getIntent().getIntExtra("atws.intent.counter", -1));
        }
        return subscriptionKey;
    }

    /** Shows or hides the screen's type-ahead progress while a search runs; a screen without one (this base) shows nothing. */
    public void setTypeAheadLoadingVisible(boolean visible) {
    }

    /** Puts the text in the screen's search field; a screen without one (this base) ignores it. */
    public void setSearchText(String text) {
    }

    /** The search's picks (contract.ContractMessage, each with its CONID_EX) go to the watchlist as mode says. */
    public void showQuickAddToWatchlist(List selectedResults, ContractSelector.QuickAddToWatchlist mode) {
        addContractsToWatchlist(selectedResults, mode);
    }

    /**
     * ADD puts the contracts on the watchlist screen's current page (the stored one when the screen's is gone),
     * REMOVE takes them off it (NONE, or no page, does nothing); a toast tells what changed.
     */
    public void addContractsToWatchlist(List<ContractMessage> contractsDefs, ContractSelector.QuickAddToWatchlist mode) {
        QuotesSubscription watchlist = SubscriptionManager.getCurrentWatchlistSubscription();
        QuotesPageManager pages = watchlist != null ? watchlist.getModel() : new QuotesPageManager(null);
        if (watchlist == null) {
            pages.reload(false);
        }
        QuotesPage page = pages.getCurrentPage();
        if (mode == ContractSelector.QuickAddToWatchlist.NONE || contractsDefs == null || page == null) {
            return;
        }
        boolean add = mode == ContractSelector.QuickAddToWatchlist.ADD;
        boolean changed = false;
        for (ContractMessage def : contractsDefs) {
            Contract contract = new Contract(def.getFieldValue(FieldDefs.CONID_EX.getTag()));
            changed = (add ? QuotesPageManager.addContract(page, contract) : QuotesPageManager.removeContract(page, contract)) || changed;
        }
        if (changed) {
            Toast.makeText(this, ResourceStrings.getString(add ? atws.app.R.string.WATCHLIST_QUOTES_ADDED : atws.app.R.string.WATCHLIST_QUOTES_REMOVED, page.getName()), Toast.LENGTH_SHORT).show();
        }
    }
}

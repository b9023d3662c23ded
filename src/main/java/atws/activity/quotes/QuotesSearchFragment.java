/*
 * A quotes fragment for search results, backed by a QuotesSearchSubscription rebuilt from the
 * fragment arguments. Its title is the page manager's title for the current page. While restricted
 * mode is on, clicks on restricted rows are ignored.
 */
package atws.activity.quotes;

import androidx.recyclerview.widget.RecyclerView;

import atws.shared.activity.base.BaseSubscription;

import control.ControlRegistry;

import app.quotes.QuotesAdapter;
import app.quotes.QuotesSearchSubscription;

import watchlist.QuoteRow;

public class QuotesSearchFragment extends BaseRegularQuotesFragment<QuotesSearchSubscription> {

    @Override
    public void onRestoreHook() {
        super.onRestoreHook();
        // Progress is hidden only after the base restore has run.
        hideProgress();
    }

    @Override
    public void onRowClicked(int position, RecyclerView.Adapter rowsAdapter) {
        QuoteRow row = (QuoteRow) ((QuotesAdapter) rowsAdapter).getRow(position);
        if (!ControlRegistry.getInstance().getFeatures().isRestrictedMode() || !row.isRestricted()) {
            super.onRowClicked(position, rowsAdapter);
        }
    }

    @Override
    public String getTitle() {
        return getPageManager().getPageTitle(getPageManager().getCurrentPage());
    }

    @Override
    public QuotesSearchSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... args) {
        QuotesSearchSubscription quotesSearchSubscription = new QuotesSearchSubscription(getSubscriptionStatus(), getScreenName());
        // State comes from the arguments, which are the launching intent's extras.
        quotesSearchSubscription.restoreState(getArguments());
        return quotesSearchSubscription;
    }

    @Override
    public String getLoggerName() {
        return "QuotesSearchFragment";
    }

}

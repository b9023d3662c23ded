package transactions;

import android.app.Activity;
import androidx.fragment.app.Fragment;

import atws.activity.base.BaseActivity;
import atws.activity.melneno.restapiwebapp.am.Gen2WebViewFragmentContainer;
import atws.shared.transactionhistory.TransactionHistoryPageType;
import atws.shared.web.WebAppContext;
import containers.ContainerSubscription;

/**
 * The data of the transactions page of the transaction history (TransactionsContainerFragment): once subscribed it
 * hands its container the page to show, the transactions web app below the web app host, and tells the container
 * when that page shows.
 */
public class TransactionsSubscription extends ContainerSubscription {
    private boolean m_pageHandedOn;

    public TransactionsSubscription(SubscriptionKey key) {
        super(key);
    }

    /** What the transactions page loads: the web app named as the page's tab, under the same path. */
    public static WebAppContext pageContext() {
        TransactionHistoryPageType page = TransactionHistoryPageType.TRANSACTIONS;
        return WebAppContext.forApp(page.codeName()).setRelativeUrl(page.codeName());
    }

    @Override
    public void onSubscribe() {
        super.onSubscribe();
        // The page is handed on once; a container that is retained keeps its child page.
        Gen2WebViewFragmentContainer<?> container = container();
        if (!m_pageHandedOn && container != null) {
            m_pageHandedOn = true;
            container.showFragmentWithData(pageContext());
        }
    }

    @Override
    public void onFragmentShown() {
        super.onFragmentShown();
        Gen2WebViewFragmentContainer<?> container = container();
        if (container != null) {
            container.onFragmentReady();
        }
    }

    /** The header's action: the screen's own hook for entering picture-in-picture (BaseActivity.onEnterPip). */
    public void onEnterPip() {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).onEnterPip();
        }
    }

    private Gen2WebViewFragmentContainer<?> container() {
        Fragment fragment = fragment();
        return fragment instanceof Gen2WebViewFragmentContainer ? (Gen2WebViewFragmentContainer<?>) fragment : null;
    }
}

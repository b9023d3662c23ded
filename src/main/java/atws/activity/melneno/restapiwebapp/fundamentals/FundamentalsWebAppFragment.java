package atws.activity.melneno.restapiwebapp.fundamentals;

import common.StringUtils;

import android.webkit.WebHistoryItem;
import android.webkit.WebView;

import atws.activity.base.ActionBarConfig;
import atws.activity.melneno.restapiwebapp.RestWebAppFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.WebAppContext;

import fundamentaldata.FundamentalsSubscription;

import melneno.WebAppType;

/**
 * Fundamentals web app fragment: swipe-to-refresh is disabled, back navigation stops at the
 * subscription's start URL, it uses the RestApi_SSO type with a FundamentalsSubscription, close
 * navigation, and a single-instance flag.
 */
public class FundamentalsWebAppFragment extends RestWebAppFragment<FundamentalsSubscription> {

    @Override
    public boolean isSwipeRefreshEnabled() {
        return false;
    }

    @Override
    public boolean goBackInHistory(WebView webView) {
        if (webView.canGoBack()) {
            WebHistoryItem historyItem = webView.copyBackForwardList().getCurrentItem();
            String url = historyItem.getOriginalUrl();
            if (StringUtils.equals(((FundamentalsSubscription) getSubscription()).getStartUrl(), url)) {
                return false;
            } else {
                webView.goBack();
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public WebAppType getWebAppType() {
        return WebAppType.RestApi_SSO;
    }

    @Override
    public FundamentalsSubscription createSubscription(BaseSubscription.SubscriptionKey key, WebAppContext mainContext) {
        return new FundamentalsSubscription(key, mainContext);
    }

    public String getWebAppName() {
        return "FundamentalsWebAppFragment";
    }

    public ActionBarConfig getNavigationMode() {
        return ActionBarConfig.CLOSE;
    }

    public boolean isSingleInstance() {
        return true;
    }
}

/*
 * Shared base for news web app fragments that installs a web processor whose client sends selected
 * http and https links to an external app. It derives the title, navigation icon, back handling
 * and the close, navigate-up and pull-to-refresh switches from the news subscription. Most checks
 * read the subscription's detail-view and full-screen flags and treat a null subscription as the
 * most restrictive case. The title is pushed to the toolbar once the view is created. Subclasses
 * supply the content layout id, which also serves as the fallback title resource.
 */
package atws.activity.melneno.restapiwebapp.news2;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import atws.activity.base.BaseActivity;
import atws.activity.base.ShowFlagsProvider;
import atws.activity.base.ToolbarUpdater;
import atws.activity.navmenu.NavMenuHandler;
import atws.activity.melneno.restapiwebapp.RestWebAppFragment;
import atws.activity.melneno.restapiwebapp.RestWebAppProcessor;
import atws.shared.ui.TwsToolbar;
import atws.shared.util.BaseUIUtil;

import control.AppType;
import control.ControlRegistry;

import org.json.JSONException;

import news.NewsSubscription;

import utils.UriSchemes;

import melneno.WebAppType;

import resources.ResourceStrings;

public abstract class BaseNewsFragment<T extends NewsSubscription> extends RestWebAppFragment<T> {

    @Override
    public RestWebAppProcessor createWebProcessor() {
        // Anonymous processor subclass that replaces only the name and the web view client;
        // everything else comes from RestWebAppProcessor.
        return new RestWebAppProcessor(this) {

            @Override
            public String getProcessorName() {
                return "BaseNewsFragment.Gen2BaseWebAppProcessor";
            }

            @Override
            public WebViewClient createWebViewClient() {
                return new WebAppWebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        Uri uri = request.getUrl();
                        String scheme = uri.getScheme();

                        FragmentActivity activity = BaseNewsFragment.this.getActivity();
                        NewsSubscription subscription = (NewsSubscription) BaseNewsFragment.this.getSubscription();
                        if ((UriSchemes.isHttp(scheme) || UriSchemes.isHttps(scheme)) && subscription != null && subscription.shouldOpenExternally(uri.toString())) {
                            try {
                                if (BaseUIUtil.openUrlExternally(activity, uri, getLogger())) {
                                    return true;
                                }
                            } catch (Throwable e) {
                                getLogger().error(String.format("failed to open \"%s\" externally", uri), e);
                            }
                        }

                        return super.shouldOverrideUrlLoading(view, request);
                    }
                };
            }
        };
    }

    public void updateActionBarTitle() {
        // When there is no updater the title is simply not set.
        ToolbarUpdater toolbarUpdater = getToolbarUpdater();
        if (toolbarUpdater != null) {
            toolbarUpdater.setToolbarTitle(getTitle(), getToolbarIconResId());
        }
    }

    /**
     * Close is offered only on a top-level, non-full-screen view; with no subscription it is off.
     */
    public boolean isCloseEnabled() {
        NewsSubscription subscription = (NewsSubscription) getSubscription();
        return subscription != null && !subscription.isDetailView() && !subscription.isFullScreen();
    }

    @Override
    public WebAppType getWebAppType() {
        return WebAppType.RestApi_SSO;
    }

    @Override
    public TwsToolbar.NavDefaultDrawable getNavDrawable(TwsToolbar toolbar) {
        NewsSubscription subscription = (NewsSubscription) getSubscription();
        // Detail views get a back arrow; otherwise, including when there is no subscription, the
        // toolbar's default drawable is used.
        return (subscription != null && subscription.isDetailView()) ? TwsToolbar.NavDefaultDrawable.BACK :
                toolbar.getNavDrawableDefault();
    }

    /**
     * Same rule as isCloseEnabled: only a top-level, non-full-screen subscription allows
     * navigating up.
     */
    public boolean isNavigateUpAllowed() {
        NewsSubscription subscription = (NewsSubscription) getSubscription();
        return subscription != null && !subscription.isDetailView() && !subscription.isFullScreen();
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        // Runs after the base view setup, so the title is taken from the subscription as it stands
        // then.
        updateActionBarTitle();
    }


    public boolean isPullToRefreshEnabled() {
        NewsSubscription subscription = (NewsSubscription) getSubscription();
        // Needs an active session as well as a top-level, non-full-screen subscription.
        return ControlRegistry.getInstance().getSessionTracker().isActive() && subscription != null && !subscription.isDetailView() && !subscription.isFullScreen();
    }

    @Override
    public boolean isFeatureEnabled() {
        NewsSubscription subscription = (NewsSubscription) getSubscription();
        // Off in the impact app type, when the base class turns it off, with no subscription, or
        // in full screen.
        return !AppType.impact() && super.isFeatureEnabled() && subscription != null && !((NewsSubscription) getSubscription()).isFullScreen();
    }

    @Override
    public String getTitle() {
        NewsSubscription subscription = (NewsSubscription) getSubscription();
        String title = subscription != null ? subscription.getNewsTitle() : null;
        // Example: with no subscription, or a subscription whose news title is null, the string
        // resource given by getContentLayoutId becomes the title.
        return title == null ? ResourceStrings.getString(getContentLayoutId()) : title;
    }

    /**
     * Supplied by each subclass; getTitle also uses it as a string resource id for the fallback
     * title.
     */
    public abstract int getContentLayoutId();

    public void reloadActivityState() {
        BaseActivity activity = (BaseActivity) requireActivity();
        // Resets the header title from the activity's own header title; requireActivity throws if
        // the fragment is detached, and the cast expects a BaseActivity host.
        activity.getHeaderController().setTitle(activity.getHeaderTitle());
    }

    @Override
    public boolean handleBackPressed() {
        // The base gets the first chance; if it does not consume the press, it is consumed on a
        // top-level view but not in a detail view or with no subscription.
        if (super.handleBackPressed()) {
            return true;
        }
        NewsSubscription subscription = (NewsSubscription) getSubscription();
        return subscription != null ? !subscription.isDetailView() : false;
    }

    public void sendBackPress() {
        BaseActivity activity = getBaseActivity2();
        if (activity != null) {
            // Treats finishing the web app as leaving the screen through the nav menu's exit
            // handling; without an activity it only logs a warning.
            NavMenuHandler.handleExit(activity, activity.getNavMenuController());
        } else {
            getLogger().warn(".onFinishWebApp can't send back press due activity is null");
        }
    }
}

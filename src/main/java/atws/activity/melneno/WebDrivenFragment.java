package atws.activity.melneno;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import account.Account;

import atws.activity.base.BaseActivity;
import atws.activity.base.BaseFragment;
import atws.activity.base.ActionBarConfig;
import atws.activity.base.ToolbarUpdater;
import atws.activity.main.RootContainerActivity;
import atws.activity.melneno.restapiwebapp.RestWebAppProcessor;
import atws.app.R;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.ui.TwsToolbar;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.WebAppArgsReader;
import atws.shared.web.WebAppContext;

import common.StringUtils;

import melneno.WebAppType;
import melneno.WebDrivenRequest;

import org.json.JSONException;

import utils.OptionalValue;

/**
 * A screen (or part of one) that shows a web app page: it owns the web view (layout web_view_fragment: web view
 * webViewContent, status text title, progress inProgress, placeholder, keyboard_options_holder), runs the page
 * through a RestWebAppProcessor (createWebProcessor) and is the consumer of its subscription, which keeps the
 * page's data and messages across screen changes. Pages are loaded when the subscription dispatches them; links
 * the page opens are offered to the app first (canHandleUrl).
 */
public abstract class WebDrivenFragment<T extends WebDrivenSubscription> extends BaseFragment<T> implements WebDrivenFragmentHost, RootContainerActivity.ContainerFragment {
    private WebView m_webView;
    private ProgressBar m_progressBar;
    private TextView m_statusView;
    private View m_contentView;
    private View m_containerView;
    private RestWebAppProcessor m_processor;
    private String m_title;

    @Override
    public abstract WebAppType getWebAppType();

    /** The layout with the web view; a screen overrides one of its names (getLayoutId, getWebLayoutId, layoutResId, getLayoutResId). */
    @Override
    public int getLayoutId() {
        return getWebLayoutId();
    }

    public int getWebLayoutId() {
        return layoutResId();
    }

    public int layoutResId() {
        return getLayoutResId();
    }

    public int getLayoutResId() {
        return R.layout.web_view_fragment;
    }

    /** The processor that runs the page in the web view. */
    public RestWebAppProcessor createWebProcessor() {
        return RestWebAppProcessor.create(this);
    }

    // ---- lifecycle ----

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) throws JSONException {
        getOrCreateSubscription();
        onCreateGuarded2(savedInstanceState);
    }

    public void onCreateGuarded2(Bundle savedInstanceState) throws JSONException {
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateViewGuarded(inflater, container, savedInstanceState);
    }

    /** The theme the page's views are inflated with; 0: the host's. */
    public int getThemeResId() {
        return 0;
    }

    /** Inflates the layout and sets the processor on its web view. */
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int themeResId = getThemeResId();
        if (themeResId != 0) {
            inflater = inflater.cloneInContext(new android.view.ContextThemeWrapper(inflater.getContext(), themeResId));
        }
        View view = WebAppArgsReader.inflateWebViewLayout(inflater, getLayoutId(), container, false, true, true).second;
        m_containerView = view;
        m_webView = view.findViewById(R.id.webViewContent);
        m_progressBar = view.findViewById(R.id.inProgress);
        m_statusView = view.findViewById(R.id.title);
        m_contentView = view.findViewById(R.id.placeholder);
        if (m_webView != null) {
            if (m_processor != null) {
                m_processor.release();
            }
            m_processor = createWebProcessor();
            m_processor.setWebView(m_webView);
            BaseUIUtil.setVisibleOrGone(m_webView, !getWebAppType().hideContainer());
            setupWebView(m_webView);
            T subscription = getSubscription();
            if (subscription != null) {
                subscription.setConsumer(this);
            }
        }
        return view;
    }

    /** The page's web view was made: a screen sets up what it needs of it (e.g. its scroll listener). */
    public void setupWebView(WebView webView) {
        setupScrollListener(webView);
    }

    public void setupScrollListener(WebView webView) {
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        onContentViewCreated(view, savedInstanceState);
        T subscription = getSubscription();
        if (subscription != null) {
            subscription.setConsumer(this);
        }
    }

    /** The page's view was made (its content view is there): a page adds what it shows over it. */
    public void onContentViewCreated(View view, Bundle savedInstanceState) throws JSONException {
    }

    @Override
    public void onDestroyView() {
        onDestroyViewGuarded();
        super.onDestroyView();
    }

    /** Whether the page's view lets go of the subscription and web view when it is destroyed (a retained page keeps them). */
    public boolean releaseOnViewDestroy() {
        return true;
    }

    public void onDestroyViewGuarded() {
        if (!releaseOnViewDestroy()) {
            return;
        }
        T subscription = getSubscription();
        if (subscription != null && subscription.getConsumer() == this) {
            subscription.setConsumer(null);
        }
        if (m_processor != null) {
            m_processor.release();
            m_processor = null;
        }
        m_webView = null;
    }

    @Override
    public void onActivityResultGuarded(int requestCode, int resultCode, Intent data) {
        onActivityResultHandled(requestCode, resultCode, data);
    }

    public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {
    }

    /** The host activity got a new intent for this screen. */
    public void handleNewIntent(Intent intent) {
        onNewIntent(intent);
    }

    public void onNewIntent(Intent intent) {
    }

    /** The screen's layout changed (the container forwards its activity's); nothing to do by default. */
    public void onLayoutChanged(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    }

    /** The container's account selector chose an account: the page loads again for it. */
    public void accountSelected(Account account) {
        T subscription = getSubscription();
        if (subscription != null) {
            subscription.setAccount(account);
            subscription.reload();
        }
    }

    // ---- the page ----

    /** The page is loaded (or said it is ready): the toolbar shows its state. */
    public void onWebAppLoaded() {
        T subscription = getSubscription();
        if (subscription != null) {
            subscription.onWebAppLoaded();
            onWebAppLoaded(subscription.getConfigureMenu());
        }
    }

    public void onWebAppLoaded(ConfigureMenuController configureMenuController) {
        refreshToolbar();
    }

    public void onConfigureMenuStateChanged(ConfigureMenuController controller) {
        onWebAppLoaded(controller);
    }

    @Override
    public WebView getWebView() { return m_webView; }
    @Override
    public ProgressBar getProgressBar() { return m_progressBar; }
    @Override
    public TextView getStatusView() { return m_statusView; }
    @Override
    public View getContainerView() { return m_containerView; }

    /** The screen that contains the page. */
    public BaseActivity getContainer() { return (BaseActivity) getActivity(); }
    /** The view that holds the web view (to size it), or null without a web view. */
    public View getWebViewContainer() { return m_webView != null ? (View) m_webView.getParent() : null; }
    @Override
    public View getContentView() { return m_contentView; }
    /** The page's subscription, or the one kept under its key; null when there is none yet. */
    @SuppressWarnings("unchecked")
    public T getActiveSubscription() {
        T subscription = getSubscription();
        return subscription != null ? subscription : (T) findSubscription();
    }

    @Override
    public RestWebAppProcessor getRestApiWebApp() { return m_processor; }
    public RestWebAppProcessor getWebAppController() { return m_processor; }
    public RestWebAppProcessor getWebViewHolder() { return m_processor; }

    /** What the screen was opened with (its arguments), or null. */
    @Override
    public WebAppContext getWebAppSettings() {
        return WebAppArgsReader.read(getArguments());
    }

    public WebAppContext getWebAppContext() {
        return getWebAppSettings();
    }

    /** Lets a screen complete its arguments before the subscription is made from them. */
    public void prepareWebAppSettings() {
    }

    @Override
    public boolean isWebViewReady() {
        return m_processor != null && m_processor.isWebViewReady();
    }

    /** The page said it is ready (its subscription heard it loaded). */
    public boolean isWebAppReady() {
        T subscription = getSubscription();
        return subscription != null && subscription.isWebAppReady();
    }

    /**
     * The page asked to close: the screen that shows it closes (a web-driven activity finishes its web app). Fragments
     * shown elsewhere (e.g. in a bottom sheet) close their own container instead.
     */
    public void onWebAppClosed() {
        if (this instanceof WebAppCallbacks) {
            // the page's fragment closes what holds it itself
            ((WebAppCallbacks) this).closeWebApp();
            return;
        }
        if (this instanceof DismissCallback) {
            // A page shown in a sheet closes the sheet, not the screen under it.
            ((DismissCallback) this).dismissParentSheet();
            return;
        }
        closeHost();
    }

    /** Closes what shows the page: its screen; a page inside another fragment overrides it to close that. */
    public void closeHost() {
        Activity activity = getActivity();
        if (activity instanceof WebDrivenActivity) {
            ((WebDrivenActivity) activity).finishWebApp();
        } else if (activity != null) {
            activity.finish();
        }
    }

    /** An action the page posted, with its code when it gave one; pages that react to their events override it. */
    public void onWebEvent(String action, Integer code) {
    }

    /** A page fragment whose page has the web app's configure menu. */
    public interface ConfigMenuProvider {
    }

    /** A page fragment that closes what shows it itself when the page asks to close. */
    public interface WebAppCallbacks {
        void closeWebApp();
    }

    /** A page fragment shown in a bottom sheet: the page's close dismisses that sheet. */
    public interface DismissCallback {
        void dismissParentSheet();
    }

    /** Where the page is shown. */
    public enum WebAppContainerType {
        BOTTOM_SHEET
    }

    /** A page fragment that says where it is shown. */
    public interface ContainerTypeProvider {
        WebAppContainerType getContainerType();
    }

    /** Lets the screen complete the URL of a page before it loads (e.g. what the page is to show first). */
    public void prepareWebAppUrl(WebDrivenRequest request) {
    }

    @Override
    public void dispatchRequest(WebDrivenRequest request) {
        if (request == null || StringUtils.isEmpty(request.getUrl())) {
            getLogger().err(".dispatchRequest: no URL in " + request);
            return;
        }
        prepareWebAppUrl(request);
        if (m_processor != null) {
            m_processor.load(request);
        } else {
            loadUrl(request.getUrl(), request.getRequestId());
        }
    }

    @Override
    public void loadUrl(String url, Integer requestId) {
        if (m_processor != null) {
            m_processor.load(url);
        } else {
            getLogger().warning(".loadUrl: no web view for " + url);
        }
    }

    @Override
    public boolean sendMessage(String message) {
        return m_processor != null && m_processor.sendMessage(message);
    }

    public void sendToWebApp(String message) {
        sendMessage(message);
    }

    public void sendWebAppMessage(String message) {
        sendMessage(message);
    }

    /**
     * A link the page opens: the subscription may take it; a link to another site opens in the browser. Returns
     * whether the app took it (the page then stays).
     */
    @Override
    public boolean canHandleUrl(String url) {
        T subscription = getSubscription();
        if (subscription != null && subscription.handleUrl(this, url)) {
            return true;
        }
        String pageHost = m_webView != null && m_webView.getUrl() != null ? Uri.parse(m_webView.getUrl()).getHost() : null;
        Uri uri = Uri.parse(url);
        if (pageHost != null && uri.getHost() != null && !pageHost.equals(uri.getHost())) {
            Activity activity = getActivity();
            if (activity != null) {
                return BaseUIUtil.openLinkOrFile(activity, url);
            }
        }
        return false;
    }

    /** Opens a URL the page asked for: the app takes it, or it loads in this web view. */
    public void openUrl(String url) {
        if (!canHandleUrl(url)) {
            loadUrl(url, null);
        }
    }

    /** The page is the first of the screen (its web view can't go back). */
    public boolean isTopLevel() {
        return m_webView == null || !m_webView.canGoBack();
    }

    @Override
    public boolean isRefreshing() {
        return false;
    }

    @Override
    public void refreshContent() {
        T subscription = getSubscription();
        if (subscription != null) {
            subscription.reload();
        }
    }

    /** A fresh web view in place of the current one (the old one is broken). */
    @Override
    public WebView getBackupWebView() {
        if (m_webView == null || m_containerView == null) {
            return null;
        }
        WebView fresh = WebAppArgsReader.createWebView(m_containerView);
        if (fresh != null) {
            ViewGroup parent = (ViewGroup) m_webView.getParent();
            int index = parent.indexOfChild(m_webView);
            fresh.setId(m_webView.getId());
            parent.removeView(m_webView);
            parent.addView(fresh, index, m_webView.getLayoutParams());
            m_webView = fresh;
            if (m_processor != null) {
                m_processor.setWebView(fresh);
            }
        }
        return fresh;
    }

    // ---- the screen around the page ----

    /** Whether the page's title shows on the screen (a page inside another screen keeps that screen's). */
    public boolean showsTitle() {
        return true;
    }

    @Override
    public void showTitle(String title) {
        if (!showsTitle()) {
            return;
        }
        m_title = title;
        refreshToolbar();
    }

    /** The title of the screen: the context's, else the page's. */
    public String getTitle() {
        WebAppContext settings = getWebAppSettings();
        return settings != null && StringUtils.isNotEmpty(settings.getTitle()) ? settings.getTitle() : StringUtils.notNull(m_title);
    }

    public ToolbarUpdater getToolbarUpdater() {
        return getHostCallbacks();
    }

    public int getToolbarIconResId() {
        return 0;
    }

    public boolean hasHomeToolbar() {
        return false;
    }

    /** Shows the screen's title (and the navigation icon the page asked for). */
    public void refreshToolbar() {
        ToolbarUpdater toolbar = getToolbarUpdater();
        if (toolbar == null) {
            return;
        }
        toolbar.setToolbarTitle(getTitle(), getToolbarIconResId());
        T subscription = getSubscription();
        TwsToolbar.NavDefaultDrawable nav = subscription != null ? subscription.getNavDrawable() : null;
        if (nav == null && showNavigationIcon()) {
            nav = getBackButtonAction().getNavDrawable();
        }
        if (nav != null) {
            toolbar.setNavDrawable(nav);
        }
        toolbar.updateToolbars();
    }

    public OptionalValue getDefaultStyle() {
        return OptionalValue.empty();
    }

    /** Back: the page goes back in its history when it can; false lets the screen close. */
    public boolean handleBackPressed() {
        return onBackPressed();
    }

    public boolean onBackPressed() {
        WebView webView = m_webView;
        return shouldHandleBackPress() && webView != null && goBackInHistory(webView);
    }

    /** Whether Back goes to the page first (back in its history) before the screen closes. */
    public boolean shouldHandleBackPress() {
        return isBackEnabled();
    }

    public boolean webViewCanGoBack() {
        return m_webView != null && m_webView.canGoBack();
    }

    /** What the toolbar's navigation button shows and does; by default it leaves the screen. */
    public ActionBarConfig getBackButtonAction() {
        return ActionBarConfig.DEFAULT;
    }

    /** The toolbar's state while the page scrolls. */
    public ActionBarConfig getScrollListener() {
        return getBackButtonAction();
    }

    /** The page is in use (resumed): its toolbar shows while it is. */
    public boolean isEnabled() {
        return isResumed();
    }

    /** Whether the screen's toolbar shows the navigation button of getBackButtonAction. */
    public boolean shouldShowToolbar() {
        return getBackButtonAction().isVisible();
    }

    /** The toolbar shows the back action's navigation icon: it is visible and the screen is not a root page. */
    public boolean showNavigationIcon() {
        return shouldShowToolbar() && !isInRootContainer();
    }

    public boolean goBackInHistory(WebView webView) {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * A tap on the navigation icon: null when the fragment took it, true to close the screen, false for the
     * screen's own handling.
     */
    public Boolean onNavMenuClick(View view) {
        // the page took the navigation button over: its action goes to the page
        T subscription = getSubscription();
        if (subscription != null && StringUtils.isNotEmpty(subscription.getNavActionCode())) {
            subscription.sendAction(subscription.getNavActionCode());
            return null;
        }
        // A history-back button takes the page back first; at the page's start it closes the screen.
        if (getBackButtonAction().isHistoryBack() && m_webView != null && goBackInHistory(m_webView)) {
            return null;
        }
        return false;
    }

    /** The page can be used: its web app said it is ready. */
    public boolean isReady() {
        return isWebAppReady();
    }

    public boolean isSubscriptionReady() {
        T subscription = getSubscription();
        return subscription != null && subscription.isSubscriptionReady();
    }

    public Activity getAttachedActivity() {
        return getActivity();
    }

    public String getFragmentName() {
        return getClass().getSimpleName();
    }

    // ---- account chooser (screens that show one implement IAccountChooserProvider) ----

    public boolean supportsAccountChooser() {
        return getWebAppType().supportsAccount();
    }

    public boolean isAccountChooserVisible() {
        return supportsAccountChooser();
    }

    public void setAccountChooserEnabled(boolean enabled) {
    }

    /** The page asks to be closed (the account changes): it gets a close request and answers with exit. */
    public void requestWebAppClose() {
        T subscription = getSubscription();
        if (subscription != null) {
            subscription.sendAction("close_request");
        }
    }

    public boolean isInRootContainer() {
        Activity activity = getActivity();
        return activity != null && activity.getIntent() != null && activity.getIntent().getBooleanExtra("open_in_root", false);
    }
}

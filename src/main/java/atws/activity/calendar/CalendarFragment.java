/*
 * Runs the calendar as a REST web app whose CalendarSubscription holds a WebAppContext that
 * decides which page loads and for which contract. A contract comes from the search activity's
 * result, or is reset to null, and goes through changeConid, applyConid (which rewrites the
 * relative URL) and a reload of a subscribed subscription. Back and nav presses first leave inline
 * search by sending showFilters, then leave select-contract mode when opened in root, before
 * default handling. The Filters menu item and the back arrow depend on the same modes, on
 * orientation and on openInRoot.
 */
package atws.activity.calendar;

import atws.app.R;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import atws.activity.base.ToolbarUpdater;
import atws.activity.selectcontract.LightweightSearcher;
import atws.activity.melneno.restapiwebapp.RestWebAppFragment;
import atws.activity.melneno.restapiwebapp.RestWebAppProcessor;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.activity.configmenu.PageConfigContext;
import atws.shared.ui.TwsToolbar;
import atws.shared.util.IntentUtils;
import atws.shared.util.RequestCodes;
import atws.shared.util.ScreenMetrics;
import atws.shared.web.WebAppContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import common.StringUtils;

import app.contract.ConidExchange;

import resources.ResourceStrings;

import utils.BaseUrlBuilder;
import utils.PrivacyModeSnackbar;

import melneno.WebAppType;

import calendar.CalendarCallbacks;
import calendar.CalendarNotifier;
import calendar.CalendarSubscription;

/**
 * Loads calendar in |simplified| or |search| mode
 */

public class CalendarFragment extends RestWebAppFragment<CalendarSubscription> implements CalendarCallbacks {
    /**
     * Read from the "open_in_root" argument; false when the key is absent.
     */
    public boolean openInRoot;

    public static CalendarFragment newInstance(Bundle args) {
        CalendarFragment fragment = new CalendarFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public boolean isSearchable() {
        return true;
    }

    public boolean isStandalone() {
        return true;
    }

    @Override
    public boolean isSearchEnabled() {
        return super.isSearchEnabled() && !isInlineSearchActive();
    }

    @Override
    public WebAppType getWebAppType() {
        return WebAppType.RestApi_SSO;
    }

    @Override
    public RestWebAppProcessor createWebProcessor() {
        return new RestWebAppProcessor(this, null, null) {
            public boolean isEnabled() {
                return true;
            }
        };
    }

    @Override
    public TwsToolbar.NavDefaultDrawable getNavDrawable(TwsToolbar toolbar) {
        return shouldShowBack() ? TwsToolbar.getDefaultNavDrawable() : TwsToolbar.NavDefaultDrawable.BACK;
    }

    @Override
    public boolean showsNavigation() {
        return !isSelectContractMode();
    }

    @Override
    public void onCreateGuarded2(Bundle savedInstanceState) throws JSONException {
        super.onCreateGuarded2(savedInstanceState);
        // requireArguments throws when no arguments were set, so newInstance must receive a
        // bundle.
        setRetainInstance(true);
        Bundle args = this.requireArguments();
        openInRoot = args.getBoolean("open_in_root");
    }

    @Override
    public void onRestoreHook() {
        super.onRestoreHook();
        FragmentActivity activity = getActivity();
        // In landscape with inline search active, the filter request is sent to the web app again
        // after restore.
        if (activity != null && isInlineSearchActive() && !ScreenMetrics.isPortraitMetrics(activity)) {
            showFilters();
        }
    }

    public void showFilters() {
        sendToWebApp("{ \"action\": \"showFilters\" }");
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);

        updateTitleOnUiThread();

        new PrivacyModeSnackbar().showInFragment(this, getContentView());
    }

    @Override
    public boolean handleBackPressed() {
        // Inline search is left first, then select-contract mode when opened in root; only
        // otherwise does the base class handle back.
        if (isInlineSearchActive()) {
            showFilters();
            return true;
        }

        if (openInRoot && isSelectContractMode()) {
            changeConid(null);
            return true;
        }

        return super.handleBackPressed();
    }

    @Override
    public List<PageConfigContext> getConfigMenuItems() {
        List<PageConfigContext> pages = new ArrayList<>();
        if (canShowCalendarSettings()) {
            // Offered only outside both modes and in portrait; choosing it sends showFilters and
            // then refreshes the content.
            pages.add(new PageConfigContext(R.string.FILTERS, PageConfigContext.PageConfigType.ACTION, this::showFiltersAndRefresh, null, "CalendarSettings", R.drawable.menu_ic_filters));
        }
        return pages;
    }

    @Override
    public boolean hasConfigMenu() {
        return super.hasConfigMenu() || canShowCalendarSettings();
    }

    public final void updateTitle() {
        ToolbarUpdater toolbarUpdater = getToolbarUpdater();
        if (toolbarUpdater != null) {
            toolbarUpdater.setToolbarTitle(getTitle(), getToolbarIconResId());
        }
    }

    @Override
    public String getTitle() {
        String title = getOrCreateSubscription2().getContractTitle();
        // An empty or null contract title falls back to a fixed string resource.
        if (!StringUtils.isNotEmpty(title)) {
            title = ResourceStrings.getString(2132083094);
        }
        return title;
    }

    @Override
    public String getFragmentTag() {
        return "CalendarFragment";
    }

    public final boolean isSelectContractMode() {
        CalendarSubscription subscription = getSubscription();
        return subscription != null && subscription.isSelectContract();
    }

    private boolean isInlineSearchActive() {
        CalendarSubscription subscription = getSubscription();
        return subscription != null && subscription.isInlineSearch();
    }

    @Override
    public boolean handleActivityEvent(Activity activity) {
        // The search runs in CALENDAR mode with the inline flag set, and its result returns under
        // CONTRACT_SEARCH to onActivityResultHandled.
        Intent intent = IntentUtils.createSearchIntent(activity, ResourceStrings.getString(2132085851), LightweightSearcher.SearchMode.CALENDAR);
        intent.putExtra("atws.form.selectcontract.inlineSearchMode", true);
        intent.putExtra("atws.selectcontract.title", ResourceStrings.getString(R.string.CALENDAR_INLINE_SEARCH_TITLE));
        activity.startActivityForResult(intent, RequestCodes.CONTRACT_SEARCH);
        return true;
    }

    @Override
    public void onActivityResultHandled(int requestCode, int resultCode, Intent intent) {
        // Only a successful result for this request code is used; an empty contract string is
        // logged and ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == RequestCodes.CONTRACT_SEARCH) {
            String conidExchange = intent.getStringExtra("atws.activity.conidExchange");
            if (StringUtils.isNotEmpty(conidExchange)) {
                changeConid(conidExchange);
            } else {
                getLogger().warn(".onActivityResultGuarded can't change conidex. Conidex was not found");
            }
        }
    }

    public final void changeConid(String conidEx) {
        CalendarSubscription subscription = getSubscription();
        if (subscription == null) {
            getLogger().warn(".changeConidEx: can't change contract during inline search. Subscription is null");
            return;
        }

        WebAppContext webAppContext = subscription.getWebAppContext();
        webAppContext.setConid(conidEx);
        // For a null or empty conidEx the relative URL is cleared as well, and applyConid then
        // leaves it null, dropping any contract page.
        if (StringUtils.isEmpty(conidEx)) {
            webAppContext.setRelativeUrl(null);
        }
        // setConid returns the same context, which is passed on to rewrite the URL and reload.
        applyContract(webAppContext.setConid(conidEx));
    }

    public final boolean canShowCalendarSettings() {
        FragmentActivity activity = getActivity();
        // A null activity yields false, since orientation cannot be checked.
        return !isSelectContractMode() && !isInlineSearchActive() && (activity != null && ScreenMetrics.isPortraitMetrics(activity));
    }

    private void showFiltersAndRefresh() {
        showFilters();
        refreshContent();
    }

    @Override
    public void showAlert(String title, String msg, long conidex) {
        if (getActivity() != null) {
            CalendarNotifier.showMessage(title, msg, conidex, getActivity());
        }
    }

    public void updateTitleOnUiThread() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(this::updateTitle);
        }
    }

    @Override
    public boolean shouldShowBack() {
        return openInRoot && !isInlineSearchActive() && !isSelectContractMode();
    }

    @Override
    public CalendarSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, WebAppContext webAppContext) {
        // A null context is replaced by an empty one that skips applyConid.
        return new CalendarSubscription(subscriptionKey, webAppContext != null ? applyConid(webAppContext) : new WebAppContext());
    }

    public final WebAppContext applyConid(WebAppContext webAppContext) {
        // The URL is rewritten only for a non-empty conidEx; otherwise the context is returned
        // unchanged.
        String conidEx = webAppContext.getConid();
        if (StringUtils.isNotEmpty(conidEx)) {
            String relativeUrl = webAppContext.getRelativeUrl();
            if (StringUtils.isNotEmpty(relativeUrl)) {
                Uri uri = Uri.parse(relativeUrl);
                String path = uri.getPath();

                // Only the path is kept, with a conid parameter appended by BaseUrlBuilder when
                // the old query had a conid key; every other parameter is dropped. For example,
                // "search?conid=1&range=week" becomes "search" plus the new conid.
                StringBuilder builder = new StringBuilder(path);
                for (String key : uri.getQueryParameterNames()) {
                    if ("conid".equals(key)) {
                        BaseUrlBuilder.appendInt(builder, key, new ConidExchange(conidEx).getConid());
                        break;
                    }
                }
                webAppContext.setRelativeUrl(builder.toString());
            } else {
                // Without a relative URL the page is "simplified" or "search" by the context's
                // mode, followed by the conid parsed from conidEx.
                StringBuilder builder = new StringBuilder(webAppContext.isSimplified() ? "simplified" : "search");
                BaseUrlBuilder.appendInt(builder, "conid", new ConidExchange(conidEx).getConid());
                webAppContext.setRelativeUrl(builder.toString());
            }
        }

        return webAppContext;
    }

    public final void applyContract(WebAppContext webAppContext) {
        applyConid(webAppContext);
        CalendarSubscription subscription = getSubscription();
        // Only an existing, subscribed subscription is reloaded to pick up the rewritten context.
        if (subscription != null && subscription.isSubscribed()) {
            subscription.reload();
        }
    }

    @Override
    public Boolean onNavMenuClick(View v) {
        // Returning null marks the click as handled here, in the same order as handleBackPressed.
        if (isInlineSearchActive()) {
            showFilters();
            return null;
        } else if (openInRoot && isSelectContractMode()) {
            changeConid(null);
            return null;
        }

        return super.onNavMenuClick(v);
    }
}

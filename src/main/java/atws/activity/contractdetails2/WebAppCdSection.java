/*
 * Hosts a web app inside a contract-details section that starts hidden. showWebApp creates the web
 * view wrapper once, with back navigation and cookie sync turned off, and registers the section as
 * its listener; showSection also makes the view visible. clearListeners releases the wrapper and
 * sets it to null, so a later showWebApp builds a new one. Subclasses choose the web app through
 * getWebAppType and can change the layout through getLayoutResId.
 */
package atws.activity.contractdetails2;

import atws.app.R;
import resources.ResourceStrings;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import app.performance.PerformanceDetailsWebViewWrapper;

import atws.activity.melneno.WebDrivenCallback;

import app.contract.Contract;

import utils.Logger;

import melneno.WebAppType;

public abstract class WebAppCdSection extends BaseCdSectionWrapper implements WebDrivenCallback {

    public PerformanceDetailsWebViewWrapper webAppView;

    public WebAppCdSection(String key, ViewGroup container, ContractDetailsHost host2, Contract contract, int topContainerLayoutId, int resId) {
        // The string form of the constructor receives the resource string for resId as the section
        // name.
        this(key, container, host2, contract, topContainerLayoutId, ResourceStrings.getString(resId));
    }

    public WebAppCdSection(String key, ViewGroup container, ContractDetailsHost host2, Contract contract, int topContainerLayoutId, String sectionName) {
        super(key, container, host2, contract, topContainerLayoutId, sectionName, true);
    }

    @Override
    public void bindData(final Object data) {
    }

    @Override
    public void onResult(Integer result) {
    }

    @Override
    public void onContentCreated() {
        // Hidden on creation; only showSection makes it visible.
        getView().setVisibility(View.GONE);
    }

    public void showWebApp() {
        // The wrapper is built at most once while it exists; later calls do nothing until
        // clearListeners drops it.
        if (webAppView == null) {
            Activity fragmentActivity = getHost().getActivity3();
            // Without an activity nothing is built and an error is logged, so a later call can try
            // again.
            if (fragmentActivity != null) {
                (webAppView = new PerformanceDetailsWebViewWrapper(getView(), fragmentActivity, getWebAppType(), getLayoutResId()) {
                    @Override
                    public boolean isBackEnabled() {
                        return false;
                    }

                    @Override
                    public boolean isCookieSyncEnabled() {
                        return false;
                    }
                }).setWebAppListener(this);
                View webView = webAppView.getWebView();
                ViewGroup.LayoutParams layoutParams = webView != null ? webView.getLayoutParams() : null;
                // The right margin is set to the scroll bar width only when the web view has
                // margin layout params; a missing view or other params are left as they are.
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = ResourceStrings.getDimension(R.dimen.scroll_bar_width);
                    return;
                }
                return;
            }
            Logger.err("BaseWebViewCdSectionWrapper.showSection can't inflate Performance details webapp due activity is null");
            return;
        }
    }

    public boolean isSectionVisible() {
        // 0 is View.VISIBLE, so true only while the section is shown.
        return getView().getVisibility() == 0;
    }

    public void showSection() {
        View v = getView();
        // The wrapper is created before the view is made visible, and visibility is set only when
        // it is not visible already.
        showWebApp();
        if (v.getVisibility() != 0) {
            v.setVisibility(View.VISIBLE);
        }
    }

    /** Creates the section's web app view (before the section is shown). */
    public void initWebApp() {
        showWebApp();
    }

    /** The section's web app view exists. */
    public boolean hasWebApp() {
        return webAppView != null;
    }

    /** Starts the section's web app: the section shows with its web view. */
    public void start() {
        showSection();
    }

    /** The web app was started (its web view exists). */
    public boolean isStarted() {
        return webAppView != null;
    }

    public int getLayoutResId() {
        return R.layout.price_webview_layout;
    }

    public abstract WebAppType getWebAppType();

    public PerformanceDetailsWebViewWrapper getWebAppView() {
        return webAppView;
    }

    @Override
    public void clearListeners() {
        // Base cleanup runs first, then the wrapper is released and dropped, so hasWebApp and
        // isStarted report false again.
        super.clearListeners();
        PerformanceDetailsWebViewWrapper performanceDetailsWebViewWrapper = webAppView;
        if (performanceDetailsWebViewWrapper != null) {
            performanceDetailsWebViewWrapper.release();
            webAppView = null;
        }
    }
}

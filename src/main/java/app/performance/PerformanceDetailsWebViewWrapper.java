/*
 * Hosts a RestWebAppProcessor inside an inflated web-view layout and serves as its
 * WebDrivenFragmentHost. The constructor inflates the layout into the root view's frame through
 * setupLayout. It also registers a local broadcast receiver that, on the continue action, inflates
 * the layout again and makes this wrapper the subscription's consumer once more. m_initialized
 * becomes true only after a successful inflation, and calls that reach the processor do nothing
 * until then. Requests flow from dispatchRequest, optionally through a URL edit dialog, into
 * loadRequest. release unregisters the receiver and releases the processor.
 */
package app.performance;

import atws.app.R;
import android.app.Activity;

import atws.activity.base.BaseActivity;

import header.HeaderController;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import atws.activity.melneno.WebDrivenCallback;
import atws.activity.melneno.WebDrivenFragmentHost;
import atws.activity.melneno.WebDrivenSubscription;
import atws.activity.melneno.restapiwebapp.RestWebAppProcessor;
import atws.shared.activity.base.ActionHelper;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.util.WebAppArgsReader;
import atws.shared.web.WebAppContext;

import common.StringUtils;

import control.FeatureFlags;

import ssoserver.BrowserType;

import utils.Logger;

import melneno.WebDrivenRequest;
import melneno.WebAppType;

/** WebAppWrapper based on RestWebApp processor */
public abstract class PerformanceDetailsWebViewWrapper implements WebDrivenFragmentHost {
    /**
     * The layout inflated on every setupLayout call, both at construction and on each continue
     * broadcast.
     */
    public final int m_layoutId;
    /**
     * Replaced on each successful setupLayout; the previous processor is released first.
     */
    public RestWebAppProcessor m_webAppProcessor;
    public final WebAppType m_webAppType;

    /**
     * Set only when an activity was given; release checks it for null before unregistering.
     */
    public BroadcastReceiver m_continueReceiver;
    public LocalBroadcastManager m_broadcastManager;

    /**
     * Receives the result code forwarded by loadUrl; release clears it.
     */
    public WebDrivenCallback m_webAppListener;
    public Activity m_activity;
    public View m_rootView;
    public ProgressBar m_progressBar;
    public WebDrivenSubscription m_subscription;
    public TextView m_titleView;
    public WebView m_webView;
    /**
     * Set true by the first successful inflation and left true afterwards, even if a later
     * inflation fails.
     */
    public boolean m_initialized;
    public View m_placeholderView;

    public PerformanceDetailsWebViewWrapper(View rootView, final Activity activity, WebAppType webAppType, int layoutId) {
        this.m_rootView = rootView;
        m_webAppType = webAppType;
        m_layoutId = layoutId;
        // Looked up once and captured by the receiver, so every later re-inflation goes into the
        // same frame.
        final FrameLayout frame = (FrameLayout)rootView.findViewById(R.id.frame);
        m_initialized = false;

        if (activity != null) {
            m_continueReceiver = new BroadcastReceiver() {
                @Override public void onReceive(Context context, Intent intent) {
                    final WebDrivenSubscription activeSubscription = getSubscription();
                    // With no subscription the broadcast is ignored and the current layout stays.
                    if (activeSubscription != null) {
                        setupLayout(activity, frame);
                        // The laid-out view is the page's consumer again: the page goes on in it.
                        activeSubscription.setConsumer(PerformanceDetailsWebViewWrapper.this);
                    }
                }
            };
            m_broadcastManager = LocalBroadcastManager.getInstance(activity);
            // Stays registered until release is called.
            m_broadcastManager.registerReceiver(m_continueReceiver, new IntentFilter("atws.CONTINUE_WITH_CURRENT_WEBVIEW_ACTION"));
            setupLayout(activity, frame);
        } else {
            Logger.error("PerformanceDetailsWebViewWrapper can't inflate layout due activity is null");
        }
    }


    @Override public WebView getWebView() {
        return m_webView;
    }

    @Override public WebView getBackupWebView() {
        // With no current web view, no backup is created.
        if (m_webView == null) {
            return null;
        }
        // Replaces m_webView even when creation returns null, and rebinds the processor only once
        // initialized.
        WebView asyncWebView = WebAppArgsReader.createWebView(m_rootView);
        m_webView = asyncWebView;
        if (m_initialized && asyncWebView != null) {
            if (m_webAppProcessor != null) {
                m_webAppProcessor.setWebView(asyncWebView);
            } else {
                Logger.error(".renewWebView can not setup webView. m_webAppProcessor is null");
            }
        }
        return asyncWebView;
    }

    @Override public View getContentView() {
        return m_placeholderView;
    }

    @Override public WebAppType getWebAppType() {
        return m_webAppType;
    }

    @Override public ProgressBar getProgressBar() {
        return m_progressBar;
    }


    @Override public void refreshContent() {
        // Requires setSubscription to have been called first.
        m_subscription.refreshWebApp();
    }

    @Override public final boolean canHandleUrl(String url) {
        // Without a subscription it returns false and leaves the URL to the caller.
        final ActionHelper helper = m_subscription;
        if (helper != null) {
            // An address the page asks for opens inside the app.
            helper.openUrl(url, false, null);
            return true;
        }
        return false;
    }

    @Override public View getContainerView() {
        return m_rootView;
    }

    @Override public boolean isRefreshing() {
        return false;
    }

    @Override
    public void loadUrl(String url, Integer code) {
        // The URL is not loaded; only the code reaches the listener.
        if (m_webAppListener != null) {
            m_webAppListener.onResult(code);
        }
    }

    @Override
    public void showTitle(String title) {
        // A title shown before initialization is dropped.
        if (m_initialized) {
            m_webAppProcessor.showTitle(title);
        }
    }

    @Override
    public WebAppContext getWebAppSettings() {
        Activity activity = m_activity;
        // Each step is null-checked, so a missing activity, intent or extras yields null settings.
        final Intent intent = activity != null ? activity.getIntent() : null;
        final Bundle extras = intent != null ? intent.getExtras() : null;
        return extras != null ? WebAppArgsReader.readWebAppContext(extras) : null;
    }

    @Override public boolean sendMessage(String message) {
        if (m_initialized) {
            return m_webAppProcessor.sendMessage(message);
        }
        return false;
    }

    @Override public Activity getActivity() {
        return m_activity;
    }

    /** The header of the screen that shows the web app (null while no screen shows it). */
    public HeaderController getHeaderController() {
        // instanceof is also false for a null activity, which gives a null header.
        return m_activity instanceof BaseActivity ? ((BaseActivity) m_activity).getHeaderController() : null;
    }

    @Override
    public boolean isWebViewReady() {
        final RestWebAppProcessor webAppProcessor = m_webAppProcessor;
        // Reports not ready while no processor exists.
        return webAppProcessor != null ? webAppProcessor.isWebViewReady() : false;
    }

    @Override
    public RestWebAppProcessor getRestApiWebApp() {
        return m_webAppProcessor;
    }

    @Override public TextView getStatusView() {
        return m_titleView;
    }


    /**
     * Every dismissal of the URL dialog loads the request. After OK it holds the edited URL; after
     * back or an outside tap it keeps the original.
     */
    public final void onUrlDialogDismissed(WebDrivenRequest webAppRequestData, DialogInterface dialog) {
        loadRequest(webAppRequestData);
    }

    @Override public void dispatchRequest(WebDrivenRequest data) {
        // Requests that arrive before initialization are dropped without logging.
        if (!m_initialized) {
            return;
        }

        // A null request or an empty URL is logged and dropped.
        if (data == null || !StringUtils.isNotEmpty(data.getUrl())) {
            Logger.error((getClass().getSimpleName() + "PerformanceDetailsWebViewWrapper.loadWebViewData failed data is null "));
            return;
        }

        if (FeatureFlags.EDIT_WEB_APP_URL.enabled()) {
            if (m_activity != null) {
                // The dialog goes to the UI thread; without an activity the request is neither
                // shown nor loaded.
                m_activity.runOnUiThread(() -> showUrlEditDialog(data));
            }
        } else {
            loadRequest(data);
        }
    }

    private void loadRequest(WebDrivenRequest data) {
        // Checked again because this also runs later from the dialog's dismiss listener.
        if (m_initialized) {
            m_webAppProcessor.load(data);
        }
    }

    public final void showUrlEditDialog(WebDrivenRequest webAppRequestData) {
        if (m_activity != null) {
            final EditText editText = new EditText(m_activity);
            editText.setText(webAppRequestData.getUrl());
            new AlertDialog.Builder(m_activity)
                    .setView(editText)
                    .setTitle("WebApp URL")
                    .setMessage("This URL will be loaded into WebView")
                    .setPositiveButton("OK", (dialog, which) -> applyEditedUrl(webAppRequestData, editText, dialog, which))
                    .setOnDismissListener(dialog -> onUrlDialogDismissed(webAppRequestData, dialog))
                    .create()
                    .show();
        }
    }


    public static void applyEditedUrl(WebDrivenRequest webAppRequestData, EditText editText, DialogInterface dialog, int which) {
        // Changes the request in place, trimmed, so the dismiss listener that follows loads the
        // edited URL.
        webAppRequestData.setUrl(editText.getText().toString().trim());
    }

    public void release() {
        // The receiver goes first, so a continue broadcast after release cannot inflate the layout
        // again.
        if (m_broadcastManager != null && m_continueReceiver != null) {
            m_broadcastManager.unregisterReceiver(m_continueReceiver);
        }

        m_webAppListener = null;
        if (m_initialized) {
            // The processor is released only once initialized; the field still references it
            // afterwards.
            m_webAppProcessor.release();
        }
    }

    public void setSubscription(WebDrivenSubscription subscription) {
        m_subscription = subscription;
    }

    public void setWebAppListener(WebDrivenCallback listener) {
        m_webAppListener = listener;
    }

    @Override public WebDrivenSubscription getSubscription() {
        return m_subscription;
    }

    @Override public Resources getResources() {
        // Returns null until a layout has inflated successfully.
        if (m_initialized && m_webView != null) {
            return m_webView.getResources();
        }
        return null;
    }

    public void setupLayout(Activity activity, ViewGroup containerView) {
        // The pair's first value decides whether the views get bound, and its second is the view
        // that is always added to the container.
        Pair<Boolean, View> inflatedView = WebAppArgsReader.inflateWebViewLayout(activity.getLayoutInflater(), m_layoutId, null, false, true, true);

        View parentView = inflatedView.second;
        if (Logger.toBoolean(inflatedView.first, false)) {
            m_initialized = true;
            m_webView = parentView.findViewById(R.id.webViewContent);
            m_placeholderView = parentView.findViewById(R.id.placeholder);
            m_titleView = parentView.findViewById(R.id.title);
            m_progressBar = parentView.findViewById(R.id.inProgress);
            m_activity = activity;
            // Releases the old processor before creating a new one, so only the newest one is
            // bound to this host's web view.
            if (m_webAppProcessor != null) {
                m_webAppProcessor.release();
            }
            m_webAppProcessor = RestWebAppProcessor.create(this);
            m_webAppProcessor.setWebView(m_webView);
        }
        // Clears the container even when inflation failed, so only the latest layout remains.
        containerView.removeAllViews();
        containerView.addView(parentView);
    }
}

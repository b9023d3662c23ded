/*
 * Shows one bulletin at a time as HTML in a WebView, with a page counter and previous/next
 * buttons, driving a BulletinsMessageHandler taken from the bulletin store. View fields are bound
 * only when the inflated layout reports its flag as true; otherwise they stay null and
 * showBulletin does nothing. On restore the fragment registers as the handler's listener and shows
 * the bulletin matching orderId, or a default one. Each shown bulletin is reported back to the
 * handler through a delayed main-thread message, only while visible; onPostCreate cancels that
 * message and detaches the listener.
 */
package atws.activity.bulletin;

import atws.app.R;
import bulletin.Bulletin;

import app.navigation.ServiceLocator;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import atws.activity.base.ActivityCallbacks;
import atws.activity.base.BaseFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.app.BaseClient;
import atws.shared.bulletin.BulletinsMessageHandler;
import atws.shared.ui.DismissableDialog;
import atws.shared.util.WebAppArgsReader;

import resources.ResourceStrings;

import selection.SelectableFragment;

/**
 * Fragment which displays bulletin content and provides navigation between bulletins
 */
public class BulletinDetailsFragment extends BaseFragment implements ActivityCallbacks, SelectableFragment, BulletinsMessageHandler.Listener {
    /**
     * Order id of selected bulletin, we use it to restore previous selection
     * Contains -1 if nothing is selected.
     */
    public int orderId = -1;
    /**
     * Non-null when the fragment is embedded in a dialog; it keeps the next button visible as a
     * finish button that dismisses the dialog.
     */
    public DismissableDialog dialog;
    public BulletinsMessageHandler messageHandler;
    public WebView webView;
    public View emptyView;
    public View contentView;
    public TextView pageCounter;
    public Button nextButton;
    public Button previousButton;
    /**
     * Inline CSS read only when the layout flag is true; getInlineStyle adds it only to bodies
     * with no styling of their own.
     */
    public String styleSheet;
    /**
     * True after setSelected(true) or onRestoreHook; while false, scheduleShowBulletin queues
     * nothing.
     */
    public boolean visible;

    @Override
    public void onCreateGuarded2(Bundle savedInstanceState) {
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The returned pair holds the inflation flag and the view; when the flag is false no view
        // field below is bound, so showBulletin later returns without work.
        Pair<Boolean, View> swrAndView = WebAppArgsReader.inflateWithFlag(inflater, R.layout.swr_fragment_bulletin, container, false);
        View v = swrAndView.second;

        // A new message handler is created every time the view is created, before any listener is
        // registered on it.
        messageHandler = ServiceLocator.getAppState().getAppConfig().getBulletinStore().createMessageHandler();

        boolean swr = swrAndView.first;
        if (swr) {
            styleSheet = WebAppArgsReader.getStyleSheet(getContext());

            previousButton = v.findViewById(R.id.previousButton);
            nextButton = v.findViewById(R.id.nextButton);
            webView = v.findViewById(R.id.webView);
            nextButton.setOnClickListener(view -> onNextClick(view));
            previousButton.setOnClickListener(view -> onPreviousClick(view));
            pageCounter = v.findViewById(R.id.messageCounter);
            emptyView = v.findViewById(R.id.emptyMessages);
            contentView = v.findViewById(R.id.messageContentView);

            setupWebView();

            if (savedInstanceState != null) {
                // The saved id is then overwritten with -1 in the same bundle, so it is not
                // restored again from this bundle; the arguments carry the live value instead.
                orderId = savedInstanceState.getInt("atws.act.order.orderId", -1);
                // reset the value, it will be restored via arguments
                savedInstanceState.putInt("atws.act.order.orderId", -1);
            }

            // Arguments are read only when no saved id was found and the handler has a selection.
            // For example, saved state without the key and arguments holding 42 give orderId 42.
            if (orderId == -1 && messageHandler.hasSelection()) {
                Bundle args = getArguments();
                this.orderId = args != null ? args.getInt("atws.act.order.orderId", -1) : -1;
            }
        }
        return v;
    }

    @Override
    public void onPostCreate() {
        super.onPostCreate();
        // Drops any pending delayed display and stops listener callbacks; with visible false
        // nothing new is scheduled until setSelected(true) or onRestoreHook.
        handler.removeMessages(SHOW_MESSAGE);
        messageHandler.setListener(null);
        visible = false;
    }

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... params) {
        return BaseSubscription.DEFAULT_SUBSCRIPTION;
    }

    @Override
    public void setSelected(boolean selected) {
        visible = selected;
        // messageHandler is null until createViewGuarded has run, so an early setSelected call
        // only records visibility.
        if (visible && messageHandler != null) {
            scheduleShowBulletin(messageHandler.getCurrentBulletin());
        }
    }

    @Override
    public void onRestoreHook() {
        super.onRestoreHook();
        visible = true;
        // The listener is registered before the first showBulletin, so the handler can call back
        // into this fragment from then on.
        messageHandler.setListener(this);

        // -1 means nothing was selected before; the default bulletin is requested with true,
        // otherwise the bulletin matching the remembered order id is shown.
        if (orderId == -1) {
            // if there was nothing before, try to get default one
            showBulletin(messageHandler.getDefaultBulletin(true));
        } else {
            showBulletin(messageHandler.getBulletinByOrderId(orderId));
        }
    }

    public String getInlineStyle(String body) {
        // Returns the stylesheet only when the body contains none of these four case-sensitive
        // markers; for example, a body containing " color=" gets an empty string so its own colors
        // are kept. A null body throws.
        return body.indexOf("<style") < 0
                && body.indexOf("<TABLE style") < 0
                && body.indexOf(" color=") < 0
                && body.indexOf(" style=") < 0
                ? styleSheet : "";
    }

    @Override
    public void onSaveState(Bundle outState) {
        // Writes nothing when there is no current bulletin, so restoring later reads the default
        // -1.
        Bulletin bulletin = messageHandler.getCurrentBulletin();
        if (bulletin != null) {
            outState.putInt("atws.act.order.orderId", bulletin.getOrderId());
        }
    }

    /**
     * setup settings in WebView
     */
    public final void setupWebView() {
        WebSettings webViewSettings = webView.getSettings();
        // Cached resources are used whenever present, even if stale, and the network is used only
        // on a cache miss.
        webViewSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webViewSettings.setJavaScriptEnabled(true);
        // links are not opened inside of the WebView
        webView.setWebViewClient(new UrlOverrideWebViewClient());
    }

    @Override
    public void showBulletin(Bulletin bulletin) {
        // webView is null when the layout flag was false, and the whole update is then skipped.
        if (webView != null) {
            // Scheduling runs first and does nothing for a null bulletin; the page below is loaded
            // at once, while the handler is told only after the delay.
            scheduleShowBulletin(bulletin);

            if (bulletin != null) {
                String content = bulletin.getContent();
                String inlineStyle = getInlineStyle(bulletin.getContent());
                String html = WebAppArgsReader.buildHtml(content, inlineStyle);
                html = WebAppArgsReader.prepareHtml(html);
                // With a null base URL, the prepared HTML is loaded as UTF-8 text/html data.
                webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            }

            // update view according with current state
            final int count = messageHandler.getCount();
            if (count > 0) {
                // The position is zero-based, so it is shown plus one; for example, position 2 of
                // 5 bulletins passes 3 and 5 into the PAGE_COUNTER format.
                pageCounter.setText(String.format(ResourceStrings.getString(R.string.PAGE_COUNTER), messageHandler.getPosition() + 1, count));

                emptyView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
            }

            // Next is VISIBLE when there is a next bulletin or a dialog to finish, INVISIBLE
            // (keeping its space) when bulletins exist, and GONE when the list is empty.
            int naviVisibility = View.GONE;
            if (messageHandler.hasNext() || dialog != null) {
                naviVisibility = View.VISIBLE;
            } else if (count > 0) {
                naviVisibility = View.INVISIBLE;
            }
            nextButton.setVisibility(naviVisibility);
            // On the last bulletin the label switches to Finish; onNextClick then dismisses the
            // dialog, if any.
            nextButton.setText(ResourceStrings.getString(messageHandler.hasNext() ? R.string.NEXT_BUTTON : R.string.LB_FINISH));

            // Previous follows the same rule but ignores the dialog, because it has no finish
            // role.
            naviVisibility = View.GONE;
            if (messageHandler.hasPrevious()) {
                naviVisibility = View.VISIBLE;
            }
            else if (count > 0)
                naviVisibility = View.INVISIBLE;
            previousButton.setVisibility(naviVisibility);

            // Called after each display so orderId and the arguments follow the handler's current
            // selection.
            saveSelectedOrderId();
        }
    }

    private static final int SHOW_MESSAGE = 1;
    /**
     * Delay in milliseconds. Every call queues its own message, and earlier pending messages are
     * removed first.
     */
    private static final int SHOW_DELAY = 500;

    /**
     * Runs on the main thread; the message object is the Bulletin queued by scheduleShowBulletin,
     * passed on to the handler's display.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bulletin bulletin = (Bulletin) msg.obj;
            messageHandler.display(bulletin);
        }
    };

    public void setDialog(DismissableDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Click on next
     */
    public final void onNextClick(View view) {
        // When there is no next bulletin and no dialog, the click does nothing.
        if (messageHandler.hasNext()) {
            messageHandler.navigate(BulletinsMessageHandler.Action.NEXT);
        } else if (dialog != null) { // if this fragment is shown inside of dialog close the dialog
            dialog.dismiss();
        }
    }

    /**
     * Click on previous
     */
    public final void onPreviousClick(View view) {
        messageHandler.navigate(BulletinsMessageHandler.Action.PREVIOUS);
    }

    /**
     * Delays showing of the message.
     */
    public final void scheduleShowBulletin(Bulletin bulletin) {
        // Because pending messages are removed first, only the last bulletin scheduled within 500
        // ms reaches display; quickly paging through three bulletins reports only the third.
        if (bulletin != null && visible) {
            handler.removeMessages(SHOW_MESSAGE);
            Message msg = handler.obtainMessage(SHOW_MESSAGE, bulletin);
            handler.sendMessageDelayed(msg, SHOW_DELAY);
        }
    }

    public final void saveSelectedOrderId() {
        // With a selection but no current bulletin, orderId keeps its previous value; without a
        // selection it resets to -1.
        if (messageHandler.hasSelection()) {
            Bulletin bulletin = messageHandler.getCurrentBulletin();
            if (bulletin != null) {
                orderId = bulletin.getOrderId();
            }
        } else {
            orderId = -1;
        }
        Bundle args = getArguments();
        // Mirroring the id into the arguments lets createViewGuarded recover it after the saved
        // value was cleared.
        if (args != null) {
            args.putInt("atws.act.order.orderId", orderId);
        }
    }

    /**
     * Overrides URL loading
     */
    public static class UrlOverrideWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The whole URL string is passed to confirmLoginName, and returning true stops the
            // WebView from navigating to it.
            Uri uri = request.getUrl();
            String loginName = uri.toString();

            BaseClient.getInstance().confirmLoginName(loginName);
            return true;
        }
    }
}

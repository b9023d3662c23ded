/*
 * Drives the collapsible preview section of order entry. Expanding shows a progress row with
 * animated dots and asks the host to update its layout. Collapsing stops the dots, dismisses the
 * keyboard, resets the preview content and hides it. The dots advance each time a 200 ms
 * AlphaAnimation ends, and the end handler restarts it while the panel is expanded.
 * onPreviewResponse stops progress, passes the response to PreviewContentPanel and collapses on
 * failure or on messages. A response that arrives once the panel is collapsed only dismisses the
 * keyboard.
 */
package atws.shared.activity.orders;

import resources.ResourceStrings;

import app.ids.ColorIds;
import app.ids.StringIds2;
import app.ids.ViewIds;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import atws.shared.ui.OrderPanelBase;
import atws.shared.util.DismissCallback;

import control.ControlRegistry;

import orders.OrderRulesResponse;

import utils.Logger;

import preview.OrderPreviewResult;

/**
 * Animated header at the top of order preview panel.
 */
public class OrderPreviewExpandHeader extends OrderPanelBase implements DismissCallback {

    public final TextView dotsContainer;
    public final TextView dotsText;
    public final View progressContainer;
    public final TextView titleText;
    public final View anchorView;
    public final View headerView;
    public final OrderEntryHost host;
    public final View previewView;
    public final PreviewContentPanel previewPanel;
    /**
     * Non-null only while the dots are animating. stopFade returns at once when it is null, which
     * makes a repeated stop harmless.
     */
    public AlphaAnimation fadeAnimation;
    /**
     * After each advanceDots call it lies between 1 and 3.
     */
    public int dotCount;
    public int highlightColor;
    public boolean loading = false;

    public OrderPreviewExpandHeader(OrderEntryHost panel) {
        super(panel.findViewById(ViewIds.Ih), ViewIds.Hh, ViewIds.qb, ResourceStrings.getString(StringIds2.Rk), false);
        host = panel;
        View container = getContent();
        previewPanel = new PreviewContentPanel(container, host.getRecord(), host);
        dotsContainer = container.findViewById(ViewIds.Jd);
        dotsText = container.findViewById(ViewIds.Id);
        progressContainer = container.findViewById(ViewIds.Gd);
        previewView = container.findViewById(ViewIds.pe);
        previewView.setVisibility(View.GONE);
        resetPanel();
        titleText = container.findViewById(ViewIds.hb);
        anchorView = container.findViewById(ViewIds.Gh);
        headerView = panel.findViewById(ViewIds.Ig);
        getContent().setVisibility(View.GONE);
    }

    public final Animation.AnimationListener fadeListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Each animation end starts the next round through advanceDots while expanded. Once
            // the panel is collapsed, the loop stops.
            if (OrderPreviewExpandHeader.this.isExpanded()) {
                advanceDots();
            } else {
                stopFade();
            }
        }
    };

    @Override
    public void onDismissed() {
        stopFade();
        previewPanel.clear();
    }

    @Override
    public void setExpanded(boolean expand) {
        if (ControlRegistry.isInteractiveLogin()) {
            Logger.log(String.format("OrderPreviewExpandHeader %s Preview sub-panel.", expand ? "expanding" : "collapsing"), true);
        }

        // The base class updates the expanded state before the fade listener or onPreviewResponse
        // check isExpanded again.
        super.setExpanded(expand);
        if (expand) {
            startExpand();
            setInProgress(true);
            host.updateLayout();
        } else {
            setInProgress(false);
            stopFade();
            host.dismissKeyboard();
            // The reset passes a null response, which clears the preview content without
            // collapsing again.
            resetPanel();
            previewView.setVisibility(View.GONE);
        }
        if (headerView != null) {
            headerView.setBackgroundColor(expand ? highlightColor : ResourceStrings.getColor(ColorIds.q));
        }
        getContent().setVisibility(expand ? View.VISIBLE : View.GONE);
    }

    public final void advanceDots() {
        // Example: a count of 3 becomes 4, which wraps to 1, so the text cycles ".", "..", "...".
        if (++dotCount > 3) {
            dotCount = 1;
        }
        String dotStr = "";
        for (int i = 0; i < dotCount; i++) {
            dotStr = dotStr + ".";
        }
        dotsText.setText(dotStr);
        dotsContainer.startAnimation(fadeAnimation);
    }

    public void setTitleColor(int color) {
        titleText.setTextColor(color);
    }

    public final void resetPanel() {
        onPreviewResponse(null, null, null);
    }

    public PreviewContentPanel getPreviewPanel() {
        return previewPanel;
    }

    public boolean isLoading() {
        return loading;
    }

    public final void startExpand() {
        // The height is copied only when the progress row is not yet visible. It is posted so that
        // it runs after anchorView has been laid out and has a height.
        if (progressContainer.getVisibility() != View.VISIBLE) {
            // set height of the progress view same as the height of the anchor view
            anchorView.post(new Runnable() {
                @Override
                public void run() {
                    progressContainer.getLayoutParams().height = anchorView.getHeight();
                }
            });
        }
        progressContainer.setVisibility(View.VISIBLE);
        // An alpha of 1 to 1 changes nothing visible. The animation only times 200 ms, and its end
        // advances the dots.
        fadeAnimation = new AlphaAnimation(1.0f, 1.0f);
        fadeAnimation.setDuration(200);
        fadeAnimation.setAnimationListener(fadeListener);
        advanceDots();
    }

    public final void stopFade() {
        if (fadeAnimation == null) {
            return;
        }
        // The listener is detached before cancel, because Animation.cancel can fire
        // onAnimationEnd, which would otherwise start the dots again.
        fadeAnimation.setAnimationListener(null);
        progressContainer.setVisibility(View.GONE);
        fadeAnimation.cancel();
        dotsContainer.clearAnimation();
        fadeAnimation = null;
        setInProgress(false);
    }

    public void onPreviewResponse(final OrderPreviewResult.ImpactResponse response, final OrderPreviewState state, final OrderRulesResponse rules) {
        setInProgress(false);
        stopFade();
        // Only a non-null response that reports loading sets this. A reset always clears it.
        loading = response != null && response.isLoading();
        // A null response, as in the reset case, is always processed. A real response is acted on
        // only while the panel is expanded.
        if (response == null || isExpanded()) {
            if (ControlRegistry.isInteractiveLogin()) {
                Logger.log("OrderPreviewExpandHeader received response " + response, true);
            }
            // Collapses on any failure and on a success that carries messages. A null response or
            // a clean success leaves the panel open.
            if (response == null || response.isSuccessful() && response.getMessages().isEmpty()) {
                // do not collapse on success without messages
            } else {
                setExpanded(false);
            }
            if (response != null) {
                host.clearOrder();
            }
            boolean hasSomedata = (response != null ? response.getData() : null) != null;
            previewPanel.update(response, state, rules);
            // Focus loss is posted so that it runs after the preview panel has been updated with
            // the data or details.
            if (hasSomedata || OrderPreviewResult.ImpactResponse.hasDetails(response)) {
                getContent().post(new Runnable() {
                    @Override
                    public void run() {
                        host.onFocusLost();
                    }
                });
            }
        } else {
            if (ControlRegistry.isInteractiveLogin()) {
                Logger.log(String.format("OrderPreviewExpandHeader ignored %s since already collapsed.", response), true);
            }
            host.dismissKeyboard();
        }
    }
}

/*
 * Hosts the order-edit fragment and can wrap its content in a sliding pane that keeps a chart
 * behind the order screen. Most callbacks cast getFragment() to OrderEditFragment and forward to
 * it: price position, config menu items, errors, deferred runnables, restarts, refreshes and
 * sliding-pane state on back. After recreation the existing edit subscription is reattached to the
 * restored fragment. wrapWithSlidingPane records the top and bottom views that applyWindowInsets
 * later adjusts, and the back key first closes an open pane before normal back handling.
 */
package atws.activity.orders;

import atws.app.R;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.graphics.Insets;
import androidx.fragment.app.Fragment;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import atws.activity.base.BaseActivity;
import atws.activity.main.RunnableDispatcher;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.activity.orders.PricePositionListener;
import atws.shared.chart.ChartUtils;
import atws.shared.options.OptionsUtils;
import atws.shared.util.IntentUtils;
import atws.shared.util.RequestCodes;

import control.ControlRegistry;

import java.util.ArrayList;
import java.util.List;

import app.lorrevik.OrderEditSubscription;
import app.lorrevik.OrderEditActivityBase;

import utils.Logger;

public class OrderEditActivity extends OrderEditActivityBase implements RunnableDispatcher, ConfigMenuListener, PricePositionListener {
    /**
     * Assigned only when the sliding pane is built; while null, insets go to the view passed in
     * and no extra padding is applied.
     */
    public View topView, bottomView;

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        setContainerType(BaseActivity.ContainerType.COORDINATOR_LAYOUT);
        super.onCreateContent(savedInstanceState);
        // Only on recreation: the restored fragment and the subscription are joined again, and the
        // step is skipped if either is null.
        if (savedInstanceState != null) {
            OrderEditSubscription orderEditSubscription = getEditSubscription();
            OrderEditFragment fragment = (OrderEditFragment) getFragment();
            if (orderEditSubscription != null && fragment != null) {
                orderEditSubscription.attachFragment(fragment);
            }
        }
        // The keyboard starts hidden and the window resizes around it, in line with isAdjustResize
        // returning true.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void applyWindowInsets(View view, Insets statusBarsWithCutout, Insets navigationBarsWithCutout, boolean consumed) {
        // When consumed, the per-side larger of status and navigation insets is used; only its top
        // value becomes the bottom view's top padding. Example: status top 24, navigation top 0
        // gives 24.
        Insets newStatusBarsWithCutout = consumed ? Insets.max(statusBarsWithCutout, navigationBarsWithCutout) : statusBarsWithCutout;
        if (bottomView != null) {
            bottomView.setPadding(bottomView.getPaddingLeft(), newStatusBarsWithCutout.top, bottomView.getPaddingRight(),
                    bottomView.getPaddingBottom());
        }
        // With the sliding pane present, the base inset handling is applied to the pane container
        // instead of the view passed in.
        if (topView != null) {
            super.applyWindowInsets(topView, statusBarsWithCutout, navigationBarsWithCutout, consumed);
        } else {
            super.applyWindowInsets(view, statusBarsWithCutout, navigationBarsWithCutout, consumed);
        }
    }

    @Override
    public void onNewIntentGuarded(Intent intent) {
        // The new intent's extras replace the host fragment's arguments, so later reads see the
        // latest request.
        super.onNewIntentGuarded(intent);
        ((OrderEditFragment) getFragment()).getHostFragment().setArguments(intent.getExtras());
    }

    @Override
    public int getFragmentContainerId() {
        return R.id.fragmentContainerId;
    }

    @Override
    public boolean shouldInitFragments() {
        return false;
    }

    @Override
    public boolean supportsTooltips() {
        return true;
    }

    @Override
    public void onPricePosition(double yPos) {
        OrderEditFragment fragment = (OrderEditFragment) getFragment();
        if (fragment != null) {
            fragment.onPricePosition(yPos);
        }
    }

    @Override
    public List getConfigMenuItems() {
        // Falls back to an empty list when there is no fragment or it returns null, so callers
        // never receive null.
        List list = getFragment() != null ? ((OrderEditFragment) getFragment()).getConfigMenuItems() : null;
        if (list == null) {
            list = new ArrayList();
        }
        return list;
    }

    @Override
    public View wrapContentView(View view) {
        // The sliding pane wraps the content first, and the base class then wraps that result.
        return super.wrapContentView(wrapWithSlidingPane(view));
    }

    /**
     * The message is passed on as openSymbolOrder's uniqueId and runs only once the fragment is
     * active.
     */
    @Override
    public void showError(final String message) {
        ((OrderEditFragment) getFragment()).runWhenActive(() -> openSymbolOrder(message));
    }

    @Override
    public OrderEditFragment createMainFragment() {
        // The fragment takes the launching intent's extras as its arguments.
        OrderEditFragment orderEditFragment = new OrderEditFragment();
        Bundle args = getIntent().getExtras();
        orderEditFragment.setArguments(args);
        return orderEditFragment;
    }

    public OrderEditSubscription getEditSubscription() {
        return (OrderEditSubscription) ((OrderEditFragment) getFragment()).getSubscription();
    }

    @Override
    public void runWhenActive(Runnable runnable) {
        ((OrderEditFragment) getFragment()).runWhenActive(runnable);
    }

    public final void openSymbolOrder(final String uniqueId) {
        char side = getOrderSide();
        // Any side other than 'B' or 'S' falls back to 'B' before the web app intent is built in
        // single-selection mode.
        if (side != 'B' && side != 'S') {
            side = 'B';
        }

        startActivity(IntentUtils.createWebAppIntent(
                this,
                side,
                uniqueId,
                true,
                OptionsUtils.ComboWebAppStartupMode.SINGLE_SELECTION));
    }

    public final void onNavigationClick(View v) {
        // The toolbar's navigation button behaves like the back key, passing a null event.
        onKeyDown(KeyEvent.KEYCODE_BACK, null);
    }

    public void refreshFragment() {
        ((OrderEditFragment) getFragment()).startPostTradeDefault();
    }

    /**
     * Wraps the given view into the sliding pane layout when that feature is enabled.
     *
     * @param content The view to put into the front layer.
     */
    public final View wrapWithSlidingPane(View content) {
        // When the feature is off, the content is returned unwrapped and topView and bottomView
        // are not assigned.
        if (ControlRegistry.getInstance().getFeatures().isSlidingChartEnabled()) {
            View trSlidingPaneLayout;
            trSlidingPaneLayout = getLayoutInflater().inflate(R.layout._1_trsliding_pane_layout, null);
            FrameLayout frontLayer = trSlidingPaneLayout.findViewById(R.id.sliding_pane_layout_front);
            // The order content goes into the front layer and the chart layout into the back
            // layer.
            frontLayer.addView(content);

            View slidingContent = getLayoutInflater().inflate(R.layout._2_sliding_pane_chart, null);
            FrameLayout backLayer = trSlidingPaneLayout.findViewById(R.id.sliding_pane_layout_back);
            backLayer.addView(slidingContent);

            topView = trSlidingPaneLayout.findViewById(R.id.sliding_pane_layout_container);
            bottomView = trSlidingPaneLayout.findViewById(2131431383);

            return trSlidingPaneLayout;
        }
        return content;
    }

    @Override
    public int getHeaderLayoutRes() {
        return R.layout._2_includeheader;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // When a chart price-select fragment attaches, it is bound to the order edit fragment
        // found in its container, if one is there.
        if (fragment instanceof ChartPriceSelectFragment) {
            androidx.fragment.app.Fragment orderEditFragment = getSupportFragmentManager().findFragmentById(R.id.order_edit_fragment);
            if (orderEditFragment != null) {
                ((OrderEditFragment) orderEditFragment).bindChartFragment((ChartPriceSelectFragment) fragment);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses accepted by handleBackKey close an open sliding pane and are consumed;
        // otherwise onBackPressed runs. Other keys, and back presses handleBackKey rejects, go to
        // the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && BaseActivity.handleBackKey(keyCode, this, this, getNavMenuController())) {
            SlidingPaneLayout slidingPanel = ((OrderEditFragment) getFragment()).getSlidingPane();
            if (slidingPanel != null) {
                boolean opened = slidingPanel.isOpen();
                if (ChartUtils.isLogEnabled()) {
                    Logger.debug("slidingPanel.isOpen=" + opened);
                }
                if (opened) {
                    ((OrderEditFragment) getFragment()).closeSlidingPane();
                    return true;
                }
            }
            onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean isAdjustResize() {
        return true;
    }

    @Override
    public void onActivityResultHook(int requestCode, int resultCode, Intent data) {
        // Status requests show a dialog and restart requests ask the fragment to restart when
        // ready; the base hook runs afterwards in every case.
        if (requestCode == RequestCodes.STATUS_REQUEST) {
            showDialog(139);
        } else if (requestCode == RequestCodes.RESTART_REQUEST) {
            ((OrderEditFragment) getFragment()).restartWhenReady();
        }
        super.onActivityResultHook(requestCode, resultCode, data);
    }

    @Override
    public void attachNavClickListeners() {
        // Routes the toolbar navigation click to onNavigationClick.
        getPrimaryToolbar().getNavigationView().setOnClickListener(this::onNavigationClick);
    }
}

/*
 * Hosts order entry in a Jetpack Navigation graph whose start destination is fixed when the
 * content view is set. The ticket page is found in the fragment list and registered as the main
 * fragment on resume. It owns the order subscription and receives the price, inset and new-intent
 * callbacks when present. prepareFragmentArguments stores the ticket's order data in the
 * subscription, then moves to the focused editor. Back first dismisses an open bottom-sheet
 * editor, then pops the navigation stack, and each setTheme call may add an order-side style on
 * top.
 */
package atws.impact.orders;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.NavInflater;
import androidx.navigation.Navigation;

import atws.activity.base.BaseActivity;
import atws.shared.activity.orders.BaseOrderEditFragment;
import atws.shared.activity.orders.OrderEditHost;
import atws.shared.activity.orders.OrderEntryView;
import atws.shared.activity.orders.OrderIntentData;
import atws.shared.activity.orders.oe2.Oe2EditorBottomSheetDialog;
import atws.shared.control.AEventSide;
import atws.shared.orders.preview.OrderPreviewFacade;
import atws.shared.persistent.PersistentState;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.util.ThemeUtil;

import contractdetails.ContractDetailsData;

import control.AppType;
import control.Record;

import header.HeaderController;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import app.lorrevik.OrderEditActivityBase;


import app.orderentry.impact.ImpactOrderSubscription;

import utils.Logger;

public class ImpactOrderEditActivity extends OrderEditActivityBase implements OrderEditHost {
    /**
     * Style last applied by applyOrderSideTheme; -1 means none yet, so the first style found
     * always differs and is applied.
     */
    public int themeResId = -1;

    /**
     * Set in setContentView; addDestinationListener and the back-key handling use it, so they need
     * the content view set first.
     */
    public NavController navController;

    @Override
    public ImpactOrderSubscription getOrderSubscription() {
        // Null until a main fragment is registered; the casts assume that fragment is an
        // OrderEntryView whose subscription is an ImpactOrderSubscription.
        OrderEntryView orderEntryView = (OrderEntryView) getMainFragment();
        return orderEntryView != null ? (ImpactOrderSubscription) orderEntryView.getSubscription4() : null;
    }

    public final void addDestinationListener() {
        navController.addOnDestinationChangedListener((controller, destination, arguments) ->
                ImpactOrderEditActivity.this.onDestinationChanged(controller, destination, arguments));
    }

    @Override
    public ImpactOrderEditFragment createMainFragment() {
        // No main fragment is made here; onResumeLogic and onFragmentChanged register the ticket
        // page found in the fragment list instead.
        return null;
    }

    @Override
    public boolean useDefaultHeader() {
        return false;
    }

    @Override
    public String getHeaderTitle() {
        return "Order Entry";
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        this.setContainerType(BaseActivity.ContainerType.COORDINATOR_LAYOUT);
        this.enableCustomTitle();
        super.onCreateContent(savedInstanceState);
        // Only on recreation: the subscription returned by the restored ticket is attached again
        // to that ticket fragment.
        if (savedInstanceState != null) {
            ImpactOrderSubscription subscription = this.getOrderSubscription();
            OrderEntryView orderEntryView = (OrderEntryView) this.getMainFragment();
            if (subscription != null && orderEntryView != null) {
                subscription.attachFragment(orderEntryView);
            }
        }

        // SOFT_INPUT_ADJUST_RESIZE | SOFT_INPUT_STATE_ALWAYS_HIDDEN
        getWindow().setSoftInputMode(19);


    }

    @Override
    public boolean supportsTooltips() {
        return true;
    }

    @Override
    public void applyWindowInsets(View windowInsetView, Insets systemBarsInsets, Insets keyboardInsets, boolean imeVisible) {
        // Left, right and bottom system bar insets become padding, and the top is kept at zero.
        // The main fragment, when it exists, is notified after the padding is set.
        windowInsetView.setPadding(systemBarsInsets.left, 0, systemBarsInsets.right, systemBarsInsets.bottom);
        OrderEntryView orderEntryView = (OrderEntryView) getMainFragment();
        if (orderEntryView != null) {
            orderEntryView.onAdvanced();
        }
    }

    @Override
    public boolean isEdgeToEdge() {
        return true;
    }

    @Override
    public void onNewIntentGuarded(Intent intent) {
        super.onNewIntentGuarded(intent);
        OrderEntryView orderEntryView = (OrderEntryView) getMainFragment();
        if (orderEntryView != null) {
            // The new extras become the ticket page's arguments, so its later reads of them see
            // the new order.
            orderEntryView.getFragment2().setArguments(intent.getExtras());
        }
    }

    @Override
    public int getInitialSelection() {
        return -1;
    }

    @Override
    public void setPrice(double price) {
        OrderEntryView orderEntryView = (OrderEntryView) getMainFragment();
        if (orderEntryView != null) {
            orderEntryView.setPrice(price);
        }
    }

    /**
     * Gives the first fragment in the list that implements OrderEntryView, or null when the list
     * is null or holds none; the map step only casts.
     */
    public final OrderEntryView findOrderEditFragment() {
        Collection<Fragment> fragmentList = getFragmentList();
        if (fragmentList != null) {
            return fragmentList.stream()
                    .filter(OrderEntryView.class::isInstance)
                    .map(ImpactOrderEditActivity::toOrderEditFragment)
                    .findFirst()
                    .orElse(null);
        }
        return null;
    }

    /** The page shown changed (a focused step came back): the ticket's page is registered again as the main one. */
    public void onFragmentChanged() {
        OrderEntryView orderEntryView = findOrderEditFragment();
        if (orderEntryView != null) {
            registerFragment(orderEntryView.getFragment2());
        }
    }

    public static OrderEntryView toOrderEditFragment(Fragment fragment) {
        return (OrderEntryView) fragment;
    }

    @Override
    public String getTagName() {
        return "Impact-OE";
    }

    @Override
    public void onResumeLogic() {
        // The ticket is registered and its subscription created before the base resume logic runs,
        // so that logic finds both in place.
        OrderEntryView orderEntryView = this.findOrderEditFragment();
        if (orderEntryView != null) {
            registerFragment(orderEntryView.getFragment2());
            orderEntryView.getOrCreateSubscription2();
        }
        super.onResumeLogic();
    }

    @Override
    public HeaderController createHeaderController() {
        return new HeaderController(this) {
            @Override
            public List getViews() {
                // The header controller manages just this one view, or none when the layout lacks
                // it.
                View view = ImpactOrderEditActivity.this.findViewById(2131429634);
                return view != null ? Collections.singletonList(view) : Collections.emptyList();
            }
        };
    }

    @Override
    public void showError(String errorMessage) {
    }

    /**
     * The alternate destination needs launch extras, storage, no SHOW_OVERNIGHT_TRADING_BANNER
     * key, the stored focused-entry default for the record's key, and preview allowed for this
     * order; failing any gives the default. Example: the same order launched with the banner key
     * always starts at the default destination.
     */
    public final int getStartDestinationId() {
        PersistentState persistentState = UserPersistentStorage.instance();
        Intent intent = getIntent();
        Bundle extras = intent != null ? intent.getExtras() : null;
        OrderIntentData orderIntentData = extras != null ? new OrderIntentData(extras) : null;

        if (orderIntentData != null && persistentState != null) {
            boolean noBannerBundleKey = !extras.containsKey("SHOW_OVERNIGHT_TRADING_BANNER");
            if (noBannerBundleKey
                    && persistentState.isOpenFocusedOrderEntryByDefault(orderIntentData.getRecord().getKey())
                    && OrderPreviewFacade.isPreviewAllowed(
                    orderIntentData.getActiveRecord(), orderIntentData.isOrderClose(), orderIntentData.hasNonZeroOrderId(), null, orderIntentData.getWebDrivenExtras())) {
                return 2131429659;
            }
        }
        return 2131429652;
    }

    public final void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments) {
        getLogger().log(String.format("Destination changed, %s", destination.getLabel()));
    }

    /**
     * Does nothing unless the main fragment is an ImpactOrderEditFragment and an order
     * subscription exists.
     */
    public void prepareFragmentArguments(Bundle bundle) {
        ImpactOrderSubscription subscription = this.getOrderSubscription();
        OrderEntryView orderEntryView = (OrderEntryView) this.getMainFragment();
        if (orderEntryView instanceof ImpactOrderEditFragment) {
            BaseOrderEditFragment fragment = (ImpactOrderEditFragment) orderEntryView;
            if (subscription != null) {
                // An open bottom-sheet editor is closed before leaving the ticket.
                Oe2EditorBottomSheetDialog.dismissIfShowing(this);
                PersistentState persistentState = UserPersistentStorage.instance();
                if (persistentState != null) {
                    // Marks focused entry as the default, keyed by the ticket's title.
                    persistentState.setOpenFocusedOrderEntryByDefault(orderEntryView.getTitle(), true);
                }

                // The order built from the ticket's current fields is stored in the order state
                // before navigating, so that state holds the ticket's latest values.
                subscription.getOrderState().setOrderData(fragment.buildOrderData());
                this.saveState(new Bundle());

                // Caller entries are merged over the launch extras, so a key in both keeps the
                // caller's value. With no launch extras a new bundle holds only the caller's
                // entries. With a null bundle the launch extras pass as they are.
                Bundle extras = this.getIntent().getExtras();
                if (bundle != null) {
                    if (extras == null) {
                        extras = new Bundle();
                    }
                    extras.putAll(bundle);
                }

                ImpactFocusedOrderEditFragment.navigateToEdit(fragment, extras);
            }
        }
    }

    @Override
    public boolean showsNavigationMenu() {
        return false;
    }

    @Override
    public int getHeaderLayoutRes() {
        return 2131624704;
    }

    @Override
    public int getContentLayoutId() {
        return 2131624691;
    }

    /**
     * @return True if a theme was applied.
     */
    public boolean applyOrderSideTheme(boolean forceApply) {
        // Only global-trader builds that are not hsbc get an order-side style; all others return
        // false.
        if (AppType.globalTrader() && !AppType.hsbc()) {
            int newThemeResId = -1;
            Intent intent = getIntent();
            // Missing extras default to a buy that does not close, which finds no style on the
            // first branch below.
            char orderSide = intent.getCharExtra("atws.act.contractdetails.orderSide", 'B');
            boolean isOrderClose = intent.getBooleanExtra("atws.act.contractdetails.orderClose", false);
            Record rec = ContractDetailsData.fromIntent(intent).getRecord();
            AEventSide eventSide = AEventSide.side(rec.getEventSide());
            // Without an event side, or when closing a record whose close flag is unset, only a
            // sell gets a style, its dark or light variant; a buy keeps -1 and nothing is applied.
            // Example: side S, no event side and dark mode give the dark sell style.
            if (eventSide == null || (isOrderClose && !Logger.toBoolean(rec.getCloseFlag(), false))) {
                if (orderSide == 'S') {
                    newThemeResId = ThemeUtil.isDarkTheme(this) ? 2132149253 : 2132149254;
                }
            } else {
                // Otherwise the event side picks the style from dark mode and closing; a null
                // answer leaves -1.
                Integer theme = eventSide.impactColorTheme(ThemeUtil.isDarkTheme(this), isOrderClose);
                if (theme != null) {
                    newThemeResId = theme;
                }
            }

            // A theme must be found. With forceApply it is applied; otherwise it must differ
            // from the last one applied.
            if (newThemeResId != -1 && (forceApply || themeResId != newThemeResId)) {
                themeResId = newThemeResId;
                getTheme().applyStyle(newThemeResId, true);
                return true;
            }
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        if (Oe2EditorBottomSheetDialog.dismissIfShowing(this)) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When handleBackKey accepts the key, an open sheet is dismissed, or else the navigation
        // stack is popped. Only when nothing is left to pop and a ticket exists does the normal
        // back press run. The key counts as handled in every one of these cases.
        if (keyCode == KeyEvent.KEYCODE_BACK && BaseActivity.handleBackKey(keyCode, this, this, getNavMenuController())) {
            if (Oe2EditorBottomSheetDialog.dismissIfShowing(this)) {
                return true;
            }
            boolean popBackStack = this.navController.popBackStack();
            if (!popBackStack) {
                OrderEntryView orderEntryView = (OrderEntryView) getMainFragment();
                if (orderEntryView != null) {
                    onBackPressed();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setContentView(int contentView) {
        super.setContentView(contentView);
        // Prepare nav controller and its dependencies
        navController = Navigation.findNavController(this, 2131430305);
        NavInflater navInflater = navController.getNavInflater();
        // The graph gets its start destination before setGraph, since setGraph navigates to that
        // destination straight away; the launch extras become its arguments.
        NavGraph graph = navInflater.inflate(2131886083);
        graph.setStartDestination(getStartDestinationId());
        navController.setGraph(graph, getIntent().getExtras());
        addDestinationListener();
    }

    @Override
    public void setTheme(int resid) {
        // Each theme change is followed by a forced order-side style, applied with override on top
        // of the requested theme.
        super.setTheme(resid);
        this.applyOrderSideTheme(true);
    }
}

/*
 * Supplies the concrete drawer menu. createMenuItems takes a key-to-entry map from
 * DefaultNavMenuProvider and lays rows out in a fixed order: header, optional top actions, basic
 * entries, pending tasks, expanded sections, tip, two-factor and debit card rows, help, feedback,
 * ads and footer. Several rows depend on runtime switches such as the subscription registry, the
 * simulated environment and feature flags. It keeps the rows the scroll methods jump to, and owns
 * a tip popup that is dismissed when listeners are unregistered.
 */
package atws.activity.navmenu;

import atws.app.R;
import android.app.Activity;
import android.view.View;

import app.attrs.AppContext;

import atws.activity.base.BaseActivity;
import atws.ui.scanner.AScannerType;

import control.FeatureFlags;
import control.ControlRegistry;

import core.CoreHolder;

import access.AccessRightHelper;

import featuretips.TipPopup;
import featuretips.TipStore;

import links.DepositDestination;
import links.LinkEntry;

import utils.FeaturesHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TwsNavMenu extends NavMenuBase {
    /**
     * These are assigned in createMenuItems only when their rows are built; the scroll methods
     * pass them to scrollToItem, which ignores null.
     */
    public TwoFactorExpandableItem twoFactorItem;
    public DebitCardsMenuItem debitCardItem;
    public NavMenuItem transfersItem;
    public TipPopup tipPopup;

    public TwsNavMenu(View content, BaseActivity activity) {
        super(content, activity);
    }

    @Override
    public void unregisterListeners() {
        // The popup is dismissed before the base class unregisters the rest.
        dismissTip();
        super.unregisterListeners();
    }

    public final void dismissTip() {
        if (tipPopup != null) {
            tipPopup.dismiss();
            tipPopup = null;
        }
    }

    public final boolean isTransfersVisible() {
        final List<LinkEntry> rights = AccessRightHelper.instance.getRights(DepositDestination.ALL);
        // A null rights list, or a first entry that is not hidden, lets the flags decide; an empty
        // list or a hidden first entry hides funding outright.
        if (rights == null || (!rights.isEmpty() && !rights.get(0).isHidden())) {
            // The menu then also needs FeatureFlags not disabled, plus either the app config
            // enabled or the provider available.
            return !FeatureFlags.isDisabled()
                    && (AppContext.getAppConfig().isEnabled()
                    || DefaultNavMenuProvider.instance.isAvailable());
        }
        return false;
    }

    /**
     * Shows the tip row when the feature is enabled and the store returns null or a non-empty
     * list. The popup is created once and reused across rebuilds, and is itself added as a row.
     */
    public final void addTipItem(List<NavMenuItem> items) {
        if (FeaturesHelper.getInstance().isEnabled()) {
            List tips = TipStore.instance.getTips();
            if (tips == null || !tips.isEmpty()) {
                if (tipPopup == null) {
                    tipPopup = new TipPopup(activity, this, R.string.FEATURE_TIP_NEW_IN_MOBILE);

                }
                items.add(tipPopup);
                return;
            }
        }
        // Reached whenever no tip row is added, so a popup from an earlier build is dismissed and
        // dropped.
        dismissTip();
    }

    @Override
    public void scrollToDebitCard() {
        scrollToItem(debitCardItem);
    }

    @Override
    public void scrollToTransfers() {
        scrollToItem(transfersItem);
    }

    @Override
    public void scrollToTwoFactor() {
        scrollToItem(twoFactorItem);
    }

    @Override
    public List createMenuItems(Activity activity, boolean isRefresh) {
        // isRefresh is passed through, so the first build asks the provider with false and later
        // rebuilds with true.
        Map<String, NavMenuItemData> predefinedSectionItems = DefaultNavMenuProvider.instance.getMenuItems(activity, isRefresh);

        List<NavMenuItem> items = new ArrayList<>();
        items.add(new ExpandableMenuItem(NavMenuItem.Type.HEADER, null));

        // The subscription registry flag decides where IB_BOT appears: among the top actions when
        // it is disabled, or as a basic row when it is enabled.
        if (!ControlRegistry.getInstance().getSubscriptionRegistryInstance().isEnabled()) {
            addTopActionsItem(predefinedSectionItems, items, new String[]{"NOTIFICATIONS", "ALERTS",
                    "IB_BOT", "GENERAL_FEEDBACK"});
        }

        addBasicItem(predefinedSectionItems, items, "HOMEPAGE");
        addBasicItem(predefinedSectionItems, items, "POTFOLIO_POSITIONS");

        if (ControlRegistry.getInstance().getSubscriptionRegistryInstance().isEnabled()) {
            addBasicItem(predefinedSectionItems, items, "IB_BOT");
        }

        addBasicItem(predefinedSectionItems, items, "ACCOUNT");
        addBasicItem(predefinedSectionItems, items, "QUOTES");
        addBasicItem(predefinedSectionItems, items, "ORDER_TICKET");
        addBasicItem(predefinedSectionItems, items, "TRANSFERS");
        addBasicItem(predefinedSectionItems, items, "TRANSACTION_HISTORY");
        addBasicItem(predefinedSectionItems, items, "OPTION_EXERCISE");
        addBasicItem(predefinedSectionItems, items, "EVENT_TRADER");
        addBasicItem(predefinedSectionItems, items, "FIN_LENS");
        addBasicItem(predefinedSectionItems, items, "IMPACT_LENS");
        // The scanner row uses whatever key the allowed scanner type reports.
        addBasicItem(predefinedSectionItems, items, AScannerType.allowedScanner().menuItemConstant());
        addBasicItem(predefinedSectionItems, items, "MTA");
        addBasicItem(predefinedSectionItems, items, "MANAGE_MY_ACCOUNT");
        addBasicItem(predefinedSectionItems, items, "VIDEO");
        // PORTFOLIO_NEWS is added only when the map has no NEWS_VIDEO entry.
        if (!addBasicItem(predefinedSectionItems, items, "NEWS_VIDEO")) {
            addBasicItem(predefinedSectionItems, items, "PORTFOLIO_NEWS");
        }
        addBasicItem(predefinedSectionItems, items, "SEARCHABLE_NEWS");
        addBasicItem(predefinedSectionItems, items, "TRADE_WORLDWIDE");
        addBasicItem(predefinedSectionItems, items, "CALENDAR");
        addBasicItem(predefinedSectionItems, items, "CONFIG");

        if (CoreHolder.getCore().getPortalTasks().hasPendingTasks()) {
            addPendingTasksItem(predefinedSectionItems, items, "PENDING_PORTAL_TASKS");
        }

        addBasicItem(predefinedSectionItems, items, "DEBUG");

        items.add(new ExpandableMenuItem(NavMenuItem.Type.SPACING, null)); // spacing between the basic items and the expandable sections
        addExpandedSection(items, R.string.TRADE, NavMenuItem.Type.EXPANDED_TRADE);

        addTipItem(items);

        if (isTransfersVisible()) {
            // The returned header is kept so scrollToTransfers can reach it.
            transfersItem = addExpandedSection(items, R.string.FUNDING, NavMenuItem.Type.EXPANDED_TRANSFERS);
        }

        if (!ControlRegistry.getInstance().getSubscriptionRegistryInstance().isEnabled()) {
            addExpandedSection(items, R.string.ACCOUNT, NavMenuItem.Type.EXPANDED_ACCOUNT);
        }

        // Research is left out in a simulated environment and when the session tracker is not
        // enabled.
        if (!ControlRegistry.isSimulatedEnvironment() && ControlRegistry.getInstance().getSessionTracker().isEnabled()) {
            addExpandedSection(items, R.string.RESEARCH, NavMenuItem.Type.EXPANDED_RESEARCH);
        }


        // The two-factor and debit card entries are cast to their concrete holder types; their
        // presence alone decides whether their rows are built.
        MenuItemTwoFactorHolder twoFactorHolder = (MenuItemTwoFactorHolder) predefinedSectionItems.get("LORVAVIA_TWO_FACTOR");
        if (twoFactorHolder != null) {
            twoFactorItem = new TwoFactorExpandableItem(twoFactorHolder, activity);
            items.add(twoFactorItem);
        }

        if (predefinedSectionItems.get("LORVAVIA_DEBIT_CARDS") != null) {
            debitCardItem = new DebitCardsMenuItem((NavMenuCardsItem) predefinedSectionItems.get("LORVAVIA_DEBIT_CARDS"));
            items.add(debitCardItem);
        }

        addExpandedSection(items, R.string.HELP_AND_SETTINGS, NavMenuItem.Type.EXPANDED_HELP);

        addFeedbackItems(predefinedSectionItems, items);

        // Runs while the building flag is still set, so an ads result that arrives in time joins
        // this list and a later one triggers a rebuild.
        loadAdsItems(items);

        items.add(new ExpandableMenuItem(NavMenuItem.Type.FOOTER, null));

        return items;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.tws_navigation_drawer;
    }
}

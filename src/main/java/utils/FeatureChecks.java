/*
 * Static feature gates that read the current session, account and access rights from the
 * ControlRegistry singleton and related helpers, recomputing each answer on every call. The
 * trader-manager and web-trading summary checks build on the simpler trader and web-trading
 * checks. Both financial access checks test ControlState.isReady() first, so no access lookup runs
 * before control state is ready.
 */
package utils;

import account.Account;
import account.AccountInfo;

import access.AccessRightHelper;

import control.AppType;
import control.ControlRegistry;
import control.ControlState;

import uar.UserAccessRight;

public abstract class FeatureChecks {
    public static final boolean isTrader() {
        return ControlRegistry.getInstance().getSessionTracker().isTrader();
    }

    /**
     * False when there is no current account or the account has no info; otherwise it needs both a
     * trader session and the account's manager flag.
     */
    public static final boolean isTraderManager() {
        Account account = control.ControlRegistry.getInstance().getCurrentAccount();
        if (account != null) {
            AccountInfo info = account.getInfo();
            if (isTrader() && info != null && info.isManager()) {
                return true;
            }
        }
        return false;
    }

    public static final boolean isWebTrading() {
        return control.ControlRegistry.getInstance().getSessionTracker().isWebTrading();
    }

    public static final boolean canViewWebTradingSummary() {
        return isWebTrading() && Account.canViewSummary(control.ControlRegistry.getInstance().getCurrentAccount());
    }

    public static final boolean hasFinancialInboundAccess() {
        return ControlState.isReady() && AccessRightHelper.INSTANCE.hasAccess(UserAccessRight.FINANCIAL_INBOUND);
    }

    public static final boolean isLiveNonImpactSession() {
        return !control.ControlRegistry.isSimulatedEnvironment() && !AppType.impact() && atws.shared.app.BaseClient.getInstance().isLoggedIn();
    }

    public static final boolean hasFinancialOutboundAccess() {
        return ControlState.isReady() && AccessRightHelper.INSTANCE.hasAccess(UserAccessRight.FINANCIAL_OUTBOUND);
    }
}

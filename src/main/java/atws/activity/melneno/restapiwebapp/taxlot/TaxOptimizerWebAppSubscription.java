/*
 * Ties an account chooser to a REST-driven web page. When the user picks another account, the
 * chooser is disabled, the pick is held in requestedAccount, and the hosting fragment is asked to
 * close the web app. The page then answers with a "cancel" message whose data flags decide whether
 * to exit, reload under the new account or roll the chooser back. closeSessionState tracks the
 * close request: sendBackPressToWebApp sets REQUESTED, page load and unsubscribe reset it to
 * INITIAL, and a permitted exit sets EXIT_ALLOWED before pressing back. Cancel messages that
 * arrive with no activity are kept and replayed on the next preBind, and the inner URL logic adds
 * trade parameters to the page URL and masks the account id in logged URLs.
 */
package atws.activity.melneno.restapiwebapp.taxlot;

import common.ILogger;
import common.StringUtils;

import android.app.Activity;
import android.widget.Toast;

import account.Account;

import app.contract.ConidExchange;
import account.AccountSelectionListener;

import atws.activity.base.ActivityCallbacks;
import atws.app.R;
import atws.activity.base.IAccountChooserProvider;
import atws.activity.melneno.BackPressMessage;
import atws.activity.melneno.WebDrivenFragment;
import atws.activity.melneno.WebDrivenHost;
import atws.activity.melneno.restapiwebapp.RestWebAppNamedLogic;
import atws.activity.melneno.restapiwebapp.RestWebAppSubscription;
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.ui.component.AccountChoicerView;
import atws.shared.util.MaskUtils;
import atws.shared.web.WebAppContext;

import org.json.JSONException;
import org.json.JSONObject;

import ssoserver.RestWebAppSsoParamsMgr;

import utils.BaseUrlBuilder;
import utils.CodecUtils;

import melneno.RestWebAppName;

import resources.ResourceStrings;

public class TaxOptimizerWebAppSubscription extends RestWebAppSubscription {
    /**
     * Fixed at construction. When false, preBind attaches no listener and rollbackAccount does
     * nothing. It also becomes the value of allowAccountChangeEvents once the page has loaded.
     */
    public final boolean accountChooserEnabled;
    /**
     * Gate checked by handleAccountChange. It is false until onWebAppLoaded and false again after
     * onUnsubscribe, so chooser selections made while the page is not ready are ignored.
     */
    public boolean allowAccountChangeEvents = false;
    /**
     * Null until first set, then INITIAL, REQUESTED or EXIT_ALLOWED as described on the enum.
     */
    public CloseSessionDialogState closeSessionState;
    /**
     * Account picked in the chooser but not yet applied. It is cleared on page load and by
     * rollbackAccount, and becomes the current account only in processCancelMessage.
     */
    public Account requestedAccount;

    /**
     * Cancel message that arrived while activity() was null, replayed in preBind.
     */
    public JSONObject delayedMessage;

    /**
     * One listener instance is kept so the same reference added in preBind can later be removed in
     * postUnbind and rollbackAccount.
     */
    public final AccountSelectionListener accountListener = selected -> handleAccountChange(selected);

    public TaxOptimizerWebAppSubscription(BaseSubscription.SubscriptionKey key, WebAppContext context, Account initialAccount, boolean accountChooserEnable) {
        super(key, context);
        setAccount(initialAccount);
        accountChooserEnabled = accountChooserEnable;
    }

    /** The account the page shows (the chooser's selection once the page accepted it). */
    public Account getSelectedAccount() {
        return getAccount();
    }

    /**
     * Handles account change listener notification.
     */
    private void handleAccountChange(Account account) {
        // Events before the page has loaded are dropped, and so is a selection equal to the
        // current account; for example, re-picking the account already shown does nothing.
        if (!allowAccountChangeEvents || StringUtils.isEqual(getAccount(), account)) {
            return;
        }

        // The chooser stays disabled until the page answers; rollbackAccount enables it again.
        AccountChoicerView view = getAccountChoicerView(callbacks());
        if (view != null) {
            view.setEnabled(false);
        }

        // Not applied here; it waits for the page's cancel reply with exit set.
        requestedAccount = account;

        ActivityCallbacks parent = callbacks();
        // If the callbacks are not a WebDrivenFragment, no close is requested and the pick stays
        // pending with the chooser disabled.
        if (parent instanceof WebDrivenFragment) {
            ((WebDrivenFragment)parent).requestWebAppClose();
        }
    }

    @Override
    public boolean canSubscribe() {
        // Subscribing also needs an account, since the URL logic reads it as the current account.
        return super.canSubscribe() && getAccount() != null;
    }

    @Override
    public void onUnsubscribe() {
        // Reset so a later subscription does not start with a stale REQUESTED state or react to
        // chooser events before its page loads.
        setCloseSessionState(CloseSessionDialogState.INITIAL);
        allowAccountChangeEvents = false;
        super.onUnsubscribe();
    }

    @Override
    public void postUnbind(ActivityCallbacks _callbacks) {
        // Undoes the addAccountListener from preBind so a detached subscription no longer reacts
        // to the chooser.
        AccountChoicerView acv = getAccountChoicerView(_callbacks);
        if (acv != null) {
            acv.removeAccountListener(accountListener);
        } else {
            logger().warning(".postUnbind can't remove account listener. AccountChoicerView is not found");
        }
        super.postUnbind(_callbacks);
    }

    @Override
    public RestWebAppUrlLogic createUrlLogic() {
        // The conid string from the init data is parsed to an integer only when present. Without
        // init data, all four URL parameters are null.
        if (initData != null) {
            return new TaxOptimizerUrlLogic(this, initData.getConid() != null ? ConidExchange.parseConid(initData.getConid()) : null, initData.getSymbol(), initData.getCompanyName(), initData.getExecId());
        }
        return new TaxOptimizerUrlLogic(this, null, null, null, null);
    }

    @Override
    public void preBind(ActivityCallbacks _callbacks) {
        ILogger logger = logger();

        if (accountChooserEnabled) {
            AccountChoicerView acv = getAccountChoicerView(_callbacks);
            if (acv != null) {
                // If the close dialog is pending with a pick, a rebound chooser shows the
                // requested account rather than the current one; otherwise it shows the current
                // account if there is one.
                if (getCloseSessionState() == CloseSessionDialogState.REQUESTED && requestedAccount != null) {
                    acv.setAccount(requestedAccount);
                } else if (getAccount() != null) {
                    acv.setAccount(getAccount());
                }
                acv.updateSelection();
                acv.addAccountListener(accountListener);
            } else {
                logger.warning(".preBind can't add account listener. AccountChoicerView is not found");
            }
        }

        super.preBind(_callbacks);

        // Replays the kept cancel message as if the page had just sent it, now that callbacks are
        // bound.
        if (delayedMessage != null) {
            logger.debug(".preBind unprocessed message found. Message: " + delayedMessage);
            preProcessCustomSentData(delayedMessage, "cancel");
            delayedMessage = null;
        }
    }

    @Override
    public void onWebAppLoaded() {
        // A fresh load ends any close request and drops a pending pick. Chooser events are
        // accepted from now on only if the chooser is enabled.
        setCloseSessionState(CloseSessionDialogState.INITIAL);
        requestedAccount = null;
        allowAccountChangeEvents = accountChooserEnabled;
        super.onWebAppLoaded();
    }

    @Override
    public BackPressMessage getBackPressMessage() {
        // Builds {"action":"cancel"} as the back-press message; a JSON error is logged and null is
        // returned.
        JSONObject obj = new JSONObject();
        try {
            obj.put("action", "cancel");
            return new BackPressMessage(obj.toString());
        } catch (JSONException ex) {
            logger().error("backPressMessage: " + ex, ex);
            return null;
        }
    }

    public final AccountChoicerView getAccountChoicerView(ActivityCallbacks act) {
        // Only hosts implementing IAccountChooserProvider supply a chooser. Others yield null,
        // which callers log as a warning or skip.
        if (act instanceof IAccountChooserProvider) {
            return ((IAccountChooserProvider) act).getAccountChooser();
        }
        return null;
    }

    public CloseSessionDialogState getCloseSessionState() {
        return closeSessionState;
    }

    /**
     * Close-request states: INITIAL, then REQUESTED when back press is forwarded to the page, then
     * EXIT_ALLOWED when the page permits exit. The state returns to INITIAL on load, on
     * unsubscribe, or when the page neither exits nor waits.
     */
    public enum CloseSessionDialogState {
        INITIAL,
        REQUESTED,
        EXIT_ALLOWED
    }

    @Override
    public BackPressMessage sendBackPressToWebApp() {
        // Marked before forwarding, so a preBind during the close dialog shows the requested
        // account in the chooser.
        setCloseSessionState(CloseSessionDialogState.REQUESTED);
        ILogger logger = logger();
        if (logger.isDebugEnabled()) {
            logger.debug(".sendBackPressToWebApp. CloseSessionDialogState = REQUESTED");
        }
        return super.sendBackPressToWebApp();
    }

    public void setCloseSessionState(CloseSessionDialogState _closeSessionState) {
        closeSessionState = _closeSessionState;
    }

    @Override
    public BaseSubscription.SurvivalLevel survivalLevel() {
        return BaseSubscription.SurvivalLevel.UNSUBSCRIBE_ON_DISCONNECT;
    }

    /**
     * Writes the URL, both accounts, the close state and both flags to the log as one bracketed
     * block.
     */
    public void dumpSessionData() {
        ILogger logger = logger();

        logger.log("-------------------- Tax Optimizer subscription data dump start --------------------", true);
        // The loading URL is logged only when URL logic exists; otherwise a fixed note is logged.
        logger.log("Webapp loading URL: " + (urlLogic != null ? urlLogic.loadingUrl() : "unknown. Logic is unavailable"), true);
        logger.log("Current account: " + getAccount(), true);
        logger.log("Requested account: " + requestedAccount, true);
        logger.log("Close session dialog state: " + closeSessionState, true);
        logger.log("Account chooser enabled: " + accountChooserEnabled, true);
        logger.log("Allow process account change events: " + allowAccountChangeEvents, true);
        logger.log("-------------------- Tax Optimizer subscription data dump finish -------------------", true);
    }

    @Override
    public String preProcessCustomSentData(JSONObject _data, String _action) {
        // Actions handled by processCommonAction stop here. Every path of this method returns
        // null.
        if (processCommonAction(_action)) {
            return null;
        }

        final ILogger logger = logger();

        // process cancel from webapp
        // body JSONObject: data{exit: bolean, wait: boolean}
        if (StringUtils.isEqualString(_action, "cancel")) {
            if (logger.isDebugEnabled()) {
                logger.debug(".preProcessCustomSentData CANCEL action processing");
            }

            // Cancel handling touches views and can press back, so it is posted to the UI thread.
            // Without an activity, the message is kept for preBind instead.
            Activity act = activity();
            if (act != null) {
                act.runOnUiThread(() -> processCancelMessage(_data, logger));
            } else {
                delayedMessage = _data;
                logger.debug(".preProcessCustomSentData can't process cancel action. activity is null. Message delayed");
            }
        } else {
            logger.warning(String.format(".preProcessCustomSentData: unknown action \"%s\"(%s)", _action, _data));
        }

        return null;
    }

    /**
     * Reads data.exit and data.wait. Exit with no pending pick ends the page with EXIT_ALLOWED.
     * Exit with a pick different from the current account applies the pick and reloads. No exit
     * and no wait rolls the chooser back. Wait alone, or a missing data object, changes nothing.
     * Example: {"data":{"exit":false}} leads to rollbackAccount and the INITIAL state.
     */
    public final void processCancelMessage(JSONObject _data, ILogger logger) {
        JSONObject data = _data.optJSONObject("data");
        if (data != null) {
            if (data.optBoolean("exit", false)) {
                if(requestedAccount == null) {
                    if (logger.isDebugEnabled()) {
                        logger.debug(".preProcessCustomSentData exit allowed. CloseSessionDialogState = EXIT_ALLOWED");
                    }
                    exitWithState(CloseSessionDialogState.EXIT_ALLOWED);
                } else if (!StringUtils.isEqual(getAccount(), requestedAccount)) {
                    setAccount(requestedAccount);
                    ILogger logger1 = logger();
                    if (logger1.isDebugEnabled()) {
                        logger1.debug(".preProcessCustomSentData exit not allowed. Account changing");
                    }
                    reload();
                }
            } else if (!data.optBoolean("wait", false)) {
                rollbackAccount();
                setCloseSessionState(CloseSessionDialogState.INITIAL);
                if (logger.isDebugEnabled()) {
                    logger.debug(".preProcessCustomSentData account rolled back. CloseSessionDialogState = INITIAL");
                }
            }
        }
    }

    public final void rollbackAccount() {
        // With the chooser disabled there is nothing to restore; the caller still resets the close
        // state.
        if (!accountChooserEnabled) {
            return;
        }

        requestedAccount = null;
        ActivityCallbacks fragment = callbacks();
        if (fragment != null) {
            AccountChoicerView accView = getAccountChoicerView(fragment);
            Activity act = fragment.getActivity();
            if (act != null && accView != null) {
                // The listener is detached while the old account is restored, so the restored
                // selection is not taken as a new pick, and it is attached again afterwards.
                accView.removeAccountListener(accountListener);
                accView.setAccount(getAccount());
                accView.resetSelection();
                accView.setEnabled(true);
                accView.addAccountListener(accountListener);

                // Tells the user the account change was cancelled.
                Toast.makeText(act, ResourceStrings.getString(R.string.ACCOUNT_CHANGE_CANCEL), Toast.LENGTH_LONG).show();
            } else {
                logger().warning(new StringBuilder()
                        .append(".rollbackAccount can't account rollback. activity is NULL: ").append(act == null)
                        .append(" view is NULL: ").append(accView == null).toString());
            }
        } else {
            logger().warning(".rollbackAccount can't enabled account rollback. Fragment not found");
        }
    }

    public final void exitWithState(CloseSessionDialogState state) {
        setCloseSessionState(state);
        // With no activity, only the state changes and no back press happens.
        Activity activity = activity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * Inner class, so currentAccount reads the enclosing subscription's live account.
     */
    public class TaxOptimizerUrlLogic extends RestWebAppNamedLogic {

        public final Integer conid;
        public final String symbol;
        public final String companyName;
        public final String execId;

        public TaxOptimizerUrlLogic(
                WebDrivenHost host,
                Integer conid,
                String symbol,
                String companyName,
                String execId) {
            super(host, melneno.RestWebAppName.TAX_OPTIMIZER);
            this.conid = conid;
            this.symbol = symbol;
            this.companyName = companyName;
            this.execId = execId;
        }

        @Override
        public StringBuilder composeUrl(RestWebAppSsoParamsMgr.SsoParamsHolder _ssoParams) throws RestWebAppUrlLogic.URLComposeException {
            StringBuilder sb = super.composeUrl(_ssoParams);

            // execID is appended as given, while symbol and companyName are URL-encoded.
            BaseUrlBuilder.appendParam(sb, "execID", execId);
            BaseUrlBuilder.appendEncodedParam(sb, "symbol", symbol);
            BaseUrlBuilder.appendEncodedParam(sb, "companyName", companyName);

            return sb;
        }

        @Override
        public String obfuscateUrl(String _url) {
            // The account id is masked both as plain text and in its encoded form, so it is hidden
            // however it appears in the URL.
            String result = super.obfuscateUrl(_url);
            Account account = currentAccount();
            if (account != null) {
                String accountId = account.getAccountId();
                result = result.replace(accountId, MaskUtils.mask(accountId));
                result = CodecUtils.maskEncoded(result, accountId);
            }

            return result;
        }

        @Override
        public boolean isAccountAware() {
            return true;
        }

        @Override
        public boolean isSessionAware() {
            return true;
        }

        @Override
        public Integer conid() {
            return conid;
        }

        @Override
        public Account currentAccount() {
            // Read on each call, so an account set before reload is the one used.
            return TaxOptimizerWebAppSubscription.this.getAccount();
        }

    }

    @Override
    public String loggerName() {
        return "TaxOptimizerWebAppSubscription";
    }

    @Override
    public String urlForLog(String _url) {
        // Without URL logic, a fixed message is logged in place of the URL.
        return urlLogic != null ? urlLogic.obfuscateUrl(super.urlForLog(_url)) : "URL was not obfuscated and will not be logged";
    }
}

/*
 * Tax optimizer web app fragment that adds an optional account chooser above the web view and
 * tracks a close-session dialog state held in its subscription. The chooser mode comes from the
 * arguments and the primary allocation mode; it becomes two visibility flags that survive
 * instance-state saves and drive a chooser built once per view and released when the view is
 * destroyed. The web processor cancels any pending reset and, when status becomes null, schedules
 * resetCloseDialogState after 1.5 seconds on the main thread. getCloseSessionAction maps the
 * dialog state to an action bar result.
 */
package atws.activity.melneno.restapiwebapp.taxlot;

import atws.app.R;
import common.StringUtils;

import account.Account;
import account.AllocationDataHolder;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import atws.activity.base.ActionBarConfig;
import atws.activity.base.IAccountChooserProvider;
import atws.activity.melneno.WebDrivenSubscription;
import atws.activity.melneno.WebDrivenFragmentHost;
import atws.activity.melneno.restapiwebapp.RestWebAppFragment;
import atws.activity.melneno.restapiwebapp.RestWebAppProcessor;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.ui.component.AccountChoicerHelper;
import atws.shared.ui.component.AccountChoicerView;
import atws.shared.ui.component.FormattedTextView;
import atws.shared.ui.component.PrivacyDisplayMode;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.WebAppArgsReader;
import atws.shared.web.WebAppContext;

import control.FeatureFlags;
import control.ControlRegistry;

import java.util.List;

import utils.PrivacyModeSnackbar;

import melneno.WebAppType;

public class TaxOptimizerWebAppFragment extends RestWebAppFragment<TaxOptimizerWebAppSubscription> implements IAccountChooserProvider, ConfigMenuListener {
    /**
     * Parent view the chooser attaches to; set in setupAccountChooser and cleared in
     * onDestroyViewGuarded.
     */
    public ViewGroup chooserContainer;
    /**
     * Non-null only between setupAccountChooser and view destruction; while it is set,
     * setupAccountChooser returns early.
     */
    public AccountChoicerHelper accountChoicer;

    /**
     * Both flags come from getAccountChooserMode on first creation and from saved state
     * afterwards; when taken from the mode, at most one is true.
     */
    public boolean isChooserVisible;
    public boolean isLabelVisible;

    /**
     * Counts consecutive getCloseSessionAction calls in the REQUESTED state; any other state sets
     * it back to zero.
     */
    public int requestCount = 0;

    /**
     * Kept as one instance so the processor's removeCallbacks can cancel a reset it posted
     * earlier.
     */
    public final Runnable closeDialogReset = this::resetCloseDialogState;

    /**
     * Re-enables the chooser and returns the dialog state to INITIAL; each part is skipped when
     * its view or subscription is gone, so a reset that runs after teardown changes nothing.
     */
    private void resetCloseDialogState() {
        View accountChooser = getAccountChooser();
        if (accountChooser != null) {
            accountChooser.setEnabled(true);
        }

        TaxOptimizerWebAppSubscription subscription = (TaxOptimizerWebAppSubscription) getSubscription();
        if (subscription != null) {
            subscription.setCloseSessionState(TaxOptimizerWebAppSubscription.CloseSessionDialogState.INITIAL);
        }
    }

    @Override
    public RestWebAppProcessor createWebProcessor() {
        // Hands over the shared runnable so status changes in the processor can schedule or cancel
        // the reset.
        return new WebProcessor(this, closeDialogReset);
    }

    @Override
    public int getLayoutId() {
        return 2131625611;
    }

    @Override
    public AccountChoicerView getAccountChooser() {
        return accountChoicer != null ? accountChoicer.getChoicerView() : null;
    }

    @Override
    public WebAppType getWebAppType() {
        return WebAppType.RestApi_SSO;
    }

    public boolean isAccountChooserAllowed() {
        // Depends only on the feature flag, not on the chooser mode.
        return FeatureFlags.isEnabled();
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateViewGuarded(inflater, container, savedInstanceState);
        // On first creation DROPDOWN shows the chooser, LABEL shows only the account label, and
        // HIDE leaves both flags false.
        if (savedInstanceState == null) {
            AccountChoicerMode mode = getAccountChooserMode();
            isChooserVisible = mode == AccountChoicerMode.DROPDOWN;
            isLabelVisible = mode == AccountChoicerMode.LABEL;
        } else {
            isChooserVisible = savedInstanceState.getBoolean("account_choicer_visible");
            isLabelVisible = savedInstanceState.getBoolean("account_label_visible");
        }

        // Setup and enabling are skipped when isAccountChooserVisible is false.
        if (isAccountChooserVisible()) {
            setupAccountChooser(view);
            setAccountChooserEnabled(true);
        }
        return view;
    }

    @Override
    public void onDestroyViewGuarded() {
        super.onDestroyViewGuarded();

        // Releases the helper and drops view references so a recreated view sets up a fresh
        // chooser.
        if (accountChoicer != null) {
            accountChoicer.release();
            accountChoicer = null;
        }
        chooserContainer = null;
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        // Reloads chooser data on every resume, then shows the privacy mode snackbar in the master
        // layout.
        if (accountChoicer != null) {
            AccountChoicerView choicer = getAccountChooser();
            if (choicer != null) {
                choicer.reload();
            }
        }
        new PrivacyModeSnackbar().showInFragment(this, getRootView().findViewById(R.id.master_layout));
    }

    @Override
    public void onSaveInstanceStateGuarded(Bundle outState) {
        // Stores the flags that onCreateViewGuarded reads back when the view is recreated.
        outState.putBoolean("account_choicer_visible", isChooserVisible);
        outState.putBoolean("account_label_visible", isLabelVisible);
        super.onSaveInstanceStateGuarded(outState);
    }

    @Override
    public AccountChoicerMode getAccountChooserMode() {
        WebAppContext ctx = WebAppArgsReader.read(getArguments());
        // Example: in primary allocation mode a fixed account code gives LABEL and no code gives
        // DROPDOWN; outside that mode the result is HIDE whatever the arguments hold.
        boolean singleMode = ctx != null && StringUtils.isNotEmpty(ctx.getFixedAccountCode());
        if (ControlRegistry.getInstance().isPrimaryAllocationMode()) {
            return singleMode
                   ? AccountChoicerMode.LABEL
                   : AccountChoicerMode.DROPDOWN;
        } else {
            return AccountChoicerMode.HIDE;
        }
    }

    /**
     * With no account code in the arguments it uses the current account or, if that is missing or
     * invalid, the first account of the type the chooser also uses, or null when there is none;
     * with a code it tries findAccount, then findAccountFallback, and may still return null.
     */
    public final Account getDefaultAccount() {
        WebAppContext ctx = WebAppArgsReader.read(getArguments());
        String accountCode = ctx != null ? ctx.getAccountCode() : null;

        Account account = null;
        if (StringUtils.isEmpty(accountCode)) {
            account = ControlRegistry.getInstance().getCurrentAccount();
            if (account == null || !account.isValid()) {
                List<Account> accounts = AllocationDataHolder.getByType(2L);
                account = !accounts.isEmpty() ? accounts.get(0) : null;
            }
        } else {
            account = AllocationDataHolder.findAccount(accountCode);
            if (account == null) {
                account = AllocationDataHolder.findAccountFallback(accountCode);
            }
        }
        return account;
    }

    @Override
    public TaxOptimizerWebAppSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, WebAppContext context) {
        // The subscription gets the default account and a flag that is true only in DROPDOWN mode.
        Account account = getDefaultAccount();
        return new TaxOptimizerWebAppSubscription(
                subscriptionKey,
                context,
                account,
                getAccountChooserMode() == AccountChoicerMode.DROPDOWN
        );
    }

    public void setupAccountChooser(View view) {
        // Set up only once, and only while the web view exists.
        if (accountChoicer != null || getWebView() == null) {
            return;
        }

        // Stored for setAccountChooserEnabled, which shows or hides this container.
        chooserContainer = view.findViewById(R.id.account_chooser_container);

        accountChoicer = AccountChoicerHelper.create(getContext(), 2131623981, false, true, null, true);
        AccountChoicerView choicerView = accountChoicer.getChoicerView();
        if (choicerView != null) {
            choicerView.setAccountType(2L);
            choicerView.setEditable(false);
            // Starts disabled, read-only and without labels; resetCloseDialogState later
            // re-enables it.
            choicerView.setEnabled(false);
            choicerView.setLabelsEnabled(false);
            choicerView.setVisibility(isChooserVisible ? View.VISIBLE : View.GONE);

            View containerView = accountChoicer.getContainerView();

            FormattedTextView label = containerView.findViewById(R.id.account_chooser_header);
            if (isLabelVisible) {
                // In label mode the header shows the selected account's name, or an empty string
                // when none is selected; with no subscription the label text is left untouched.
                TaxOptimizerWebAppSubscription subscription = (TaxOptimizerWebAppSubscription) getSubscription();
                if (subscription != null) {
                    Account account = subscription.getSelectedAccount();
                    label.setPrivacyDisplayMode(PrivacyDisplayMode.NORMAL);
                    label.setText(account != null ? account.getDisplayName() : "");
                }
            }
            BaseUIUtil.setVisibleOrGone(label, isLabelVisible);
            // The block stays visible when either the chooser or the label is shown.
            BaseUIUtil.setVisibleOrGone(containerView.findViewById(R.id.account_chooser_block), isChooserVisible || isLabelVisible);

            accountChoicer.attachTo(chooserContainer);
        } else {
            // accountChoicer stays assigned in this branch, so later calls do not retry the setup.
            getLogger().warn(".setAccountChooser account chooser can't be initialized");
        }
    }

    @Override
    public void setAccountChooserEnabled(final boolean enabled) {
        if (getAttachedActivity() != null) {
            // The container is shown only when enabling and the chooser is visible; otherwise it
            // is gone.
            BaseUIUtil.setVisibleOrGone(chooserContainer, enabled && isAccountChooserVisible());
        } else {
            getLogger().warn(".showAccountChooserInGUI can't hide/show account chooser. Activity destroyed");
        }
    }

    @Override
    public String getFragmentName() {
        return "TaxOptimizerWebAppFragment";
    }

    public ActionBarConfig getCloseSessionAction() {
        TaxOptimizerWebAppSubscription subscription = (TaxOptimizerWebAppSubscription) getSubscription();

        TaxOptimizerWebAppSubscription.CloseSessionDialogState state = subscription.getCloseSessionState();

        // Leaving REQUESTED resets the counter, so only uninterrupted REQUESTED calls add up.
        if (state != TaxOptimizerWebAppSubscription.CloseSessionDialogState.REQUESTED) {
            requestCount = 0;
        }

        switch (state) {
            case INITIAL:
                return ActionBarConfig.DEFAULT;
            case REQUESTED:
                requestCount++;

                // Example: the third consecutive REQUESTED call brings the count to 3, dumps the
                // session data and restarts from 0; the first two only return HANDLED.
                if (requestCount > 2) {
                    subscription.dumpSessionData();
                    requestCount = 0;
                }

                return ActionBarConfig.HANDLED;
            case EXIT_ALLOWED:
                return ActionBarConfig.ALLOW_EXIT;
            default:
                throw new IncompatibleClassChangeError();
        }
    }

    /**
     * Processor that runs scripts through the host's subscription and posts the close-dialog reset
     * to the main thread when status changes.
     */
    public static class WebProcessor extends RestWebAppProcessor {
        public final Handler uiHandler = new Handler(Looper.getMainLooper());
        public final Runnable resetCallback;

        public WebProcessor(WebDrivenFragmentHost fragmentHost, Runnable resetCallback) {
            super(fragmentHost);
            this.resetCallback = resetCallback;
        }

        @Override
        public String evaluateScript(String script) {
            // Returns the string "undefined" when there is no host or subscription to run the
            // script.
            if (host != null) {
                WebDrivenSubscription webSubscription = host.getSubscription();
                if (webSubscription != null) {
                    return webSubscription.runScript(script);
                }
            }
            return "undefined";
        }

        @Override
        public String getProcessorName() {
            return "TaxOptimizerWebAppFragment.WebProcessor";
        }

        @Override
        public void onStatusChanged(Integer status) {
            // A pending reset is cancelled first, so only a null status followed by 1.5 seconds
            // without another status change triggers the reset; a non-null status only cancels it.
            uiHandler.removeCallbacks(resetCallback);
            if (status == null) {
                uiHandler.postDelayed(resetCallback, 1_500);
            }
            // The base handling runs after the scheduling, whatever the status.
            super.onStatusChanged(status);
        }
    }
}

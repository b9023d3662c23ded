/*
 * Runs a screen for sharing a referral code: the fragment reports the user's chosen share action
 * through onAction, the activity fetches a code from a server request when none is cached, and
 * shareReferralCode then sends it by SMS, e-mail, clipboard or the system chooser, or shows it as
 * a link. shareAction holds the one pending action, with 0 meaning none, and referralCode holds
 * the cached code. Both are saved in the instance state, so onStart can resume a pending share
 * after a stop or recreation. onStop cancels any request in flight, and onStart issues it again
 * while an action is still pending. The SMS and e-mail intents are resolved before
 * super.onCreateContent runs, and createMainFragment reads them to decide which share options the
 * fragment gets.
 */
package atws.activity.rating;

import atws.app.R;
import resources.ResourceStrings;

import account.Account;
import account.AllocationDataHolder;

import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import atws.activity.base.FragmentHostActivity;
import atws.shared.util.BaseUIUtil;

import control.ControlRegistry;

import referral.ReferralHelper;

import java.text.MessageFormat;

import org.json.JSONException;

import referral.ReferralCodeRequest;

import ssoserver.RestWebAppSsoParamsMgr;

import utils.ResultCallback;

public abstract class FriendReferralActivity extends FragmentHostActivity implements FriendReferralFragment.ReferralActionListener {
    /**
     * SENDTO "mailto:" intent, or null when no installed app handles it. The same instance is
     * reused for every e-mail, and its extras are overwritten each time.
     */
    public Intent emailIntent;
    /**
     * True only when the activity is created without a saved bundle. onResumeLogic clears it after
     * the one-time telemetry report.
     */
    public boolean firstOpen;
    /**
     * Kept so that onStop can cancel the request while it is still running.
     */
    public ReferralCodeRequest referralRequest;
    /**
     * Cached code. A successful request stores it only when the REQUEST_CODE_ON_START extra is
     * true, and it is carried across recreation through the saved bundle.
     */
    public String referralCode;
    public Intent smsIntent;
    public boolean telemetryEnabled;
    /**
     * Pending action, with 0 meaning none. The values 1, 2, 4 and 8 match the fragment's option
     * flags, and 16 means show the link. onAction ignores new choices while this is nonzero.
     */
    public int shareAction = 0;

    /**
     * Writes the extras that this activity reads back later. The three ids are string resources
     * that shareReferralCode turns into the subject and message templates. The same intent is
     * returned so calls can be chained.
     */
    public static Intent putShareExtras(final Intent intent, final boolean telemetryEnabled, final int subjectId, final int messageContentId, final int emailContentId, final boolean requestCodeOnStart) {
        intent.putExtra("atws.activity.rating.TELEMETRY", telemetryEnabled);
        intent.putExtra("atws.activity.rating.SHARE_MESSAGE_SUBJECT_ID", subjectId);
        intent.putExtra("atws.activity.rating.SHARE_MESSAGE_CONTENT_ID", messageContentId);
        intent.putExtra("atws.activity.rating.SHARE_EMAIL_CONTENT_ID", emailContentId);
        intent.putExtra("atws.activity.rating.REQUEST_CODE_ON_START", requestCodeOnStart);
        return intent;
    }

    public final void copyReferralLink(final String link) {
        BaseUIUtil.copyToClipboard(this, link, ResourceStrings.getString(R.string.FR_REFER_FRIEND));
        // The duration argument 0 shows a short toast after the link is copied.
        Toast.makeText(this, 2132083807, 0).show();
    }

    @Override
    public void registerFragment(final Fragment fragment) {
        // After the base registration, the main fragment must be a FriendReferralFragment, or the
        // cast throws. The fragment is given this activity so that its share buttons reach
        // onAction.
        super.registerFragment(fragment);
        ((FriendReferralFragment) this.getMainFragment()).setListener(this);
    }

    @Override
    public void onCreateContent(final Bundle bundle) {
        this.telemetryEnabled = this.getIntent().getBooleanExtra("atws.activity.rating.TELEMETRY", false);
        this.smsIntent = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:"));
        Intent smsIntent;
        // If no app resolves the "smsto:" intent, the field becomes null, and createMainFragment
        // then leaves out the SMS option.
        if (this.smsIntent.resolveActivity(this.getPackageManager()) != null) {
            smsIntent = this.smsIntent;
        }
        else {
            smsIntent = null;
        }
        this.smsIntent = smsIntent;
        this.emailIntent = new Intent("android.intent.action.SENDTO", Uri.parse("mailto:"));
        Intent emailIntent;
        if (this.emailIntent.resolveActivity(this.getPackageManager()) != null) {
            emailIntent = this.emailIntent;
        }
        else {
            emailIntent = null;
        }
        this.emailIntent = emailIntent;
        // Runs after both intents are resolved, so the fragment built here sees their final
        // values.
        super.onCreateContent(bundle);
        // A non-null bundle means recreation. The pending action and cached code are restored, and
        // the first-open telemetry is skipped.
        if (bundle != null) {
            this.firstOpen = false;
            this.shareAction = bundle.getInt("FriendReferralActivity.shareAction");
            this.referralCode = bundle.getString("FriendReferralActivity.referralCode");
        }
        else {
            this.firstOpen = true;
        }
    }

    /**
     * Relies on emailIntent having been resolved in onCreateContent, because the extras are put on
     * that shared instance.
     */
    public final void sendEmail(final String extra_TEXT, final String extra_SUBJECT) {
        this.emailIntent.putExtra("android.intent.extra.TEXT", extra_TEXT);
        this.emailIntent.putExtra("android.intent.extra.SUBJECT", extra_SUBJECT);
        this.startActivity(this.emailIntent);
    }

    public final void sendSms(final String extra_TEXT) {
        // "sms_body" is the extra that SMS apps read as the prefilled message text.
        this.smsIntent.putExtra("sms_body", extra_TEXT);
        this.startActivity(this.smsIntent);
    }

    @Override
    public boolean hasBackAction() {
        return true;
    }

    /**
     * Uses a plain-text ACTION_SEND wrapped in a chooser, so the user picks the target app every
     * time.
     */
    public final void shareViaChooser(final String extra_TEXT, final String extra_SUBJECT) {
        final Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", extra_TEXT);
        intent.putExtra("android.intent.extra.SUBJECT", extra_SUBJECT);
        this.startActivity(Intent.createChooser(intent, ResourceStrings.getString(R.string.FR_REFER_FRIEND)));
    }

    /**
     * Builds the full link from the code, shows it as the fragment's status text and clears the
     * progress indicator. It does nothing when the fragment is gone.
     */
    public final void showReferralLink(final String s) {
        final FriendReferralFragment referralFragment = this.getReferralFragment();
        if (referralFragment != null) {
            referralFragment.setStatusMessage("https://broker.example/referral/" + s);
            referralFragment.setProgressState(FriendReferralFragment.ProgressIndicator.State.NONE);
        }
    }

    @Override
    public final FriendReferralFragment createMainFragment() {
        // Share options as bit flags: 1 = SMS, 2 = e-mail, 4 = copy, 8 = chooser
        int n = 12;
        if (this.smsIntent != null) {
            n = 13;
        }
        int n2 = n;
        if (this.emailIntent != null) {
            n2 = (n | 0x2);
        }
        return this.newFragment(n2);
    }

    public abstract FriendReferralFragment newFragment(final int p0);

    public final void shareReferralCode(final String code) {
        this.getLogger().log("Referral Code is shared with shareAction = " + this.shareAction, true);
        final BaseBundle extras = this.getIntent().getExtras();
        final String link = "https://broker.example/referral/" + code;
        // MessageFormat fills the template's {0} argument with the link. A single quote in the
        // template acts as MessageFormat quoting, not as literal text.
        final String message = MessageFormat.format(ResourceStrings.getStringWithPlaceholder(extras.getInt("atws.activity.rating.SHARE_MESSAGE_CONTENT_ID"), "${mobileTws}"), link);
        final String emailMessage = MessageFormat.format(ResourceStrings.getStringWithPlaceholder(extras.getInt("atws.activity.rating.SHARE_EMAIL_CONTENT_ID"), "${mobileTws}"), link);
        // The subject is not passed through MessageFormat, so it gets no link.
        final String subject = ResourceStrings.getStringWithPlaceholder(extras.getInt("atws.activity.rating.SHARE_MESSAGE_SUBJECT_ID"), "${mobileTws}");
        final int shareAction = this.shareAction;
        if (shareAction == 1) {
            this.sendSms(message);
        }
        else if (shareAction == 2) {
            this.sendEmail(emailMessage, subject);
        }
        else if (shareAction == 4) {
            this.copyReferralLink(link);
        }
        else if (shareAction == 8) {
            this.shareViaChooser(message, subject);
        }
        else if (shareAction == 16) {
            this.showReferralLink(code);
        }
        else {
            this.getLogger().warning("Refer a Fiend - Unknown share action (" + this.shareAction + ") arrived to execute sharing Referral Code.");
        }
        // Reset after every outcome, even an unknown action, so onAction accepts the next choice
        // and onStart does not replay this one.
        this.shareAction = 0;
        final FriendReferralFragment referralFragment = this.getReferralFragment();
        if (referralFragment != null) {
            referralFragment.setProgressState(FriendReferralFragment.ProgressIndicator.State.NONE);
        }
    }

    /**
     * Returns null when the activity is destroyed or the fragment is missing or detached. Callers
     * that may run after an asynchronous request check for null before touching the UI.
     */
    public FriendReferralFragment getReferralFragment() {
        final FriendReferralFragment referralFragment = (FriendReferralFragment) this.getMainFragment();
        if (!this.isDestroyed() && referralFragment != null && !referralFragment.isDetached()) {
            return referralFragment;
        }
        return null;
    }

    public final void showReferralError() {
        // Clearing the pending action here stops the next onStart from retrying a request that
        // failed.
        this.shareAction = 0;
        final FriendReferralFragment referralFragment = this.getReferralFragment();
        if (referralFragment != null) {
            referralFragment.setProgressState(FriendReferralFragment.ProgressIndicator.State.ERROR);
        }
    }

    public final void shareStoredReferralCode() {
        this.shareReferralCode(this.referralCode);
    }

    @Override
    public void onResumeLogic() {
        super.onResumeLogic();
        // The metric is reported once per fresh creation, because the flag is cleared before the
        // check and a recreated activity starts with it false.
        if (this.firstOpen) {
            this.firstOpen = false;
            final Account masterAccount = AllocationDataHolder.getMasterAccount();
            if (masterAccount != null && this.telemetryEnabled) {
                ControlRegistry.instance().telemetryClient().reportMetric("20220523", masterAccount.getAccountId());
            }
            else {
                this.getLogger().warning("Friend Referral is opened first time, but master account is null or telemetry is disabled.");
            }
        }
    }

    @Override
    public void onSaveCustomState(final Bundle bundle) {
        super.onSaveCustomState(bundle);
        bundle.putInt("FriendReferralActivity.shareAction", this.shareAction);
        bundle.putString("FriendReferralActivity.referralCode", this.referralCode);
    }

    /**
     * Sets the loading state, then sends a request for the master account's code. Both callbacks
     * move back onto the UI thread before touching the fragment. Failure shows the error state,
     * and success hands the code to shareReferralCode for the pending action.
     */
    public final void requestReferralCode() {
        final ReferralHelper feature = new ReferralHelper(this);
        if (feature.isAllowed()) {
            final FriendReferralFragment referralFragment = this.getReferralFragment();
            if (referralFragment != null) {
                referralFragment.setProgressState(FriendReferralFragment.ProgressIndicator.State.LOADING);
            }
            try {
                this.referralRequest = new ReferralCodeRequest(feature.getMasterAccount().getAccountId(), new ResultCallback() {
                    @Override
                    public void onFail(final String reason) {
                        FriendReferralActivity.this.getLogger().warning("Friend Referral Code request failed. Reason = " + reason);
                        FriendReferralActivity.this.runOnUiThread(() -> FriendReferralActivity.this.showReferralError());
                    }

                    @Override
                    public void onSuccess(final Object result) {
                        final String code = (String) result;
                        // Without REQUEST_CODE_ON_START the code is never cached, so each action
                        // requests a fresh one.
                        if (FriendReferralActivity.this.getIntent().getBooleanExtra("atws.activity.rating.REQUEST_CODE_ON_START", false)) {
                            FriendReferralActivity.this.referralCode = code;
                        }
                        FriendReferralActivity.this.runOnUiThread(() -> FriendReferralActivity.this.shareReferralCode(code));
                    }
                });
                this.getLogger().log("Referral Code is requested with shareAction = " + this.shareAction, true);
                // The request object is handed to the SSO parameter manager, which sends it and
                // delivers the result to the callbacks above.
                RestWebAppSsoParamsMgr.requestParams(this, RestWebAppSsoParamsMgr.SSOTypeForWebApps.REUTERS2, this.referralRequest);
            }
            catch (final JSONException e) {
                this.getLogger().error("Referral Code is requested with shareAction = " + this.shareAction + ", feature is allowed and master is " + feature.getMasterAccount(), e);
                this.showReferralError();
            }
        }
        else {
            this.getLogger().warning("Referral Code is requested with shareAction = " + this.shareAction + ", but this feature is not allowed and master is " + feature.getMasterAccount());
            this.showReferralError();
        }
    }

    @Override
    public boolean isImpactApp() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Worked example: a fresh start with this extra and no cached code sets shareAction to 16.
        // The block below then requests a code, and on success shareReferralCode calls
        // showReferralLink. With a code already cached, the link is shown directly and nothing is
        // requested.
        if (this.getIntent().getBooleanExtra("atws.activity.rating.REQUEST_CODE_ON_START", false) && this.shareAction == 0) {
            if (this.referralCode != null) {
                this.showReferralLink(this.referralCode);
            }
            else {
                this.shareAction = 16;
            }
        }
        // Resumes an action left pending by a stop or recreation. When a code is already cached,
        // the pending action runs with it.
        if (this.shareAction != 0) {
            if (this.referralCode == null) {
                this.requestReferralCode();
            }
            else {
                this.shareStoredReferralCode();
            }
        }
    }

    @Override
    public void onStop() {
        // Only the request is cancelled; shareAction keeps its value, so onStart requests the code
        // again.
        if (this.referralRequest != null) {
            this.referralRequest.cancel();
        }
        super.onStop();
    }

    @Override
    public void onAction(final int shareAction) {
        // A choice made while another action is pending is dropped, which keeps at most one
        // request and share in progress.
        if (this.shareAction == 0) {
            this.shareAction = shareAction;
            // A cached code is reused only under REQUEST_CODE_ON_START. Otherwise every action
            // requests a new code.
            if (this.getIntent().getBooleanExtra("atws.activity.rating.REQUEST_CODE_ON_START", false) && this.referralCode != null) {
                this.runOnUiThread(() -> this.shareStoredReferralCode());
                return;
            }
            this.requestReferralCode();
        }
    }
}

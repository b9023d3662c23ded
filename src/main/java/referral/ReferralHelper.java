package referral;

import android.app.Activity;
import android.content.Intent;

import account.Account;
import account.AllocationDataHolder;

import atws.activity.rating.TwsFriendReferralActivity;

import control.ControlRegistry;
import control.SessionTracker;

/** Refer-a-friend from a screen: offered to a logged-in user of a live (not paper) account; opens the referral screen. */
public class ReferralHelper {
    private final Activity m_activity;

    public ReferralHelper(Activity activity) {
        m_activity = activity;
    }

    public boolean isAvailable() {
        SessionTracker session = ControlRegistry.getInstance().getSessionTracker();
        return m_activity != null && session.isLoggedIn() && !session.isPaperAccount();
    }

    public Intent getIntent() {
        return TwsFriendReferralActivity.createIntent(m_activity);
    }

    /** A referral code can be asked for: the screen is available and the user has a master account. */
    public boolean isAllowed() {
        return isAvailable() && getMasterAccount() != null;
    }

    /** The account the referral code is asked for. */
    public Account getMasterAccount() {
        return AllocationDataHolder.getMasterAccount();
    }
}

package referral;

import android.app.Activity;
import android.content.Intent;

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
}

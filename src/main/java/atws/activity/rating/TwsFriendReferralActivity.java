/*
 * Starts the TWS "refer a friend" screen. createIntent packs fixed title, description and
 * form-link strings into the intent with putShareExtras. newFragment supplies a
 * TwsFriendReferralFragment for the given share mask. The custom refer_a_friend_toolbar header's
 * navigation view acts as back, and its title is set through UserSettings.
 */
package atws.activity.rating;

import atws.app.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import atws.shared.ui.TwsToolbar;
import atws.shared.util.UserSettings;

public class TwsFriendReferralActivity extends FriendReferralActivity {
    public static Intent createIntent(Context context) {
        final Intent intent = new Intent(context, TwsFriendReferralActivity.class);
        putShareExtras(intent,
                true,
                R.string.REFER_FRIEND_TITLE,
                R.string.REFER_FRIEND_DESCRIPTION_EMAIL,
                R.string.REFER_FRIEND_GET_FORM_VIA_EMAIL,
                true);
        return intent;
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    @Override
    public int getHeaderLayoutRes() {
        return R.layout.refer_a_friend_toolbar;
    }

    @Override
    public TwsFriendReferralFragment newFragment(int shareActions) {
        // Resources are passed so the fragment can build its bulleted description text with a
        // pixel-sized gap.
        return TwsFriendReferralFragment.newInstance(shareActions, getResources());
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);

        TwsToolbar mToolbar = getPrimaryToolbar();
        // The toolbar and its navigation view are both null-checked. Without a toolbar neither the
        // back handling nor the title is set up.
        if (mToolbar != null) {
            View mNavigationView = mToolbar.getNavigationView();
            if (mNavigationView != null) {
                mNavigationView.setOnClickListener(this::onBackClicked);
            }

            View title = mToolbar.findViewById(R.id.toolbarTitleRefAFriend);
            UserSettings.setupTitle(title, "refer_a_friend", R.string.NAV_DRAWER_REFER_FRIEND);
        }
    }

    @Override
    public String loggerName() {
        return "TwsFriendReferralActivity";
    }
}

/*
 * Hosts a help screen. Its host fragment creates an anonymous LorvaViaFragmentHost that uses a key
 * built from "SAHLP" as its transaction prefix, returns no model, does nothing on pause or resume,
 * and supplies LorvaViaSecondAuthHelpFragment as the content.
 */
package atws.activity.lorvavia.enableuser;

import android.os.Bundle;

import androidx.annotation.Nullable;

import atws.activity.lorvavia.LorvaViaHostFragment;

import lorvavia.BaseLorvaViaActivity;
import lorvavia.LorvaViaFragmentHost;

import ibkeymodel.AccountInfo;

public class LorvaViaSecondAuthHelpActivity extends BaseLorvaViaActivity {

    public static final String SECOND_AUTH_HELP_KEY;

    static {
        // Built once when the class loads, so every caller of getHelpKey gets the same string.
        SECOND_AUTH_HELP_KEY = AccountInfo.buildKey("SAHLP");
    }

    public static String getHelpKey() {
        return SECOND_AUTH_HELP_KEY;
    }

    @Override
    public LorvaViaSecondAuthHelpHostFragment createHostFragment() {
        return new  LorvaViaSecondAuthHelpHostFragment();
    }

    @Override
    public boolean isAllowedToShow() {
        // Always returns true, so this help screen is never refused.
        return true;
    }

    public static class LorvaViaSecondAuthHelpHostFragment extends LorvaViaHostFragment<LorvaViaFragmentHost, AccountInfo> {

        @Override
        public LorvaViaFragmentHost createController2(@Nullable Bundle savedInstanceState, int dialogId) {
            return new LorvaViaFragmentHost(savedInstanceState, this, dialogId) {

                @Override
                public String getTransactionPrefix() {
                    // Shares the activity's key, so this host's transactions carry the help
                    // screen's prefix.
                    return LorvaViaSecondAuthHelpActivity.getHelpKey();
                }

                @Override
                public AccountInfo createModel() {
                    // The help screen needs no model, so null is returned.
                    return null;
                }

                @Override
                public void onHostPause() {

                }

                @Override
                public void onResumeHost() {

                }

                @Override
                public LorvaViaSecondAuthHelpFragment createFragment() {
                    return new LorvaViaSecondAuthHelpFragment();
                }
            };
        }
    }
}

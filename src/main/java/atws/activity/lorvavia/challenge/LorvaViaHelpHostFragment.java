package atws.activity.lorvavia.challenge;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import atws.activity.lorvavia.LorvaViaFragmentController;
import atws.activity.lorvavia.LorvaViaHostFragment;

import ibkeymodel.AccountInfo;

/**
 * Hosts the authenticator's help page (LorvaViaHelpFragment) of LorvaViaHelpActivity.
 */
public class LorvaViaHelpHostFragment extends LorvaViaHostFragment<LorvaViaHelpHostFragment.HelpController, AccountInfo> {

    @Override
    public HelpController createController2(Bundle savedInstanceState, int level) {
        return new HelpController(savedInstanceState, this, level);
    }

    /** Shows the help page; the page asks nothing of the authenticator. */
    public static class HelpController extends LorvaViaFragmentController {

        private static final String HELP_TAG = "LorvaViaHelpFragment";

        public HelpController(Bundle savedInstanceState, LorvaViaHostFragment hostFragment, int transactionId) {
            super(savedInstanceState, hostFragment, transactionId);
        }

        @Override
        public String getTransactionPrefix() {
            return AccountInfo.makePrefix("HELP");
        }

        @Override
        public Object createModel() {
            return null;
        }


        @Override
        public void onResumeHost() {
            Fragment current = getChildManager().findFragmentById(getTransactionId());
            if (current == null) {
                showFragment(new LorvaViaHelpFragment(), HELP_TAG);
            }
        }
    }
}

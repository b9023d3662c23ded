/*
 * Starts the direct-debit screen and keeps its arguments Bundle alive across recreation. The
 * intent factories put a Bundle under the fixed extra key and also set a transparent flag. On a
 * fresh start onCreateContent copies that extra into m_arguments. On recreation it restores
 * m_arguments and m_reInitOnResume from saved state instead. buildHostFragment takes either the
 * intent extra or a clone of m_arguments. At login in DIRECT_DEBIT mode, the AccountListInfo flags
 * either start a child instance for the startup account or schedule the host fragment to be
 * rebuilt on the next resume.
 */
package atws.activity.lorvavia.directdebit;

import atws.app.R;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import atws.activity.lorvavia.directdebit.LorvaViaDdController.AccountListInfo;
import atws.shared.app.AppStartupParamsMgr;
import atws.shared.util.AppUtils;
import atws.shared.util.AppUtils.RequestSelection;
import atws.shared.util.RequestCodes;

import lorvavia.BaseLorvaViaActivity;

/**
 * Hosts LorvaViaDdHostFragment. Its arguments travel as a Bundle extra under
 * "atws.activity.lorvavia.directdebit.Arguments", and that extra is mandatory on a fresh start.
 */
public class LorvaViaDdActivity extends BaseLorvaViaActivity<LorvaViaDdHostFragment> {

    /**
     * Key inside the arguments Bundle for the AccountListInfo parcelable that
     * handleStartupModeByLogin reads.
     */
    public static final String ACCOUNT_LIST_INFO = "ACCOUNT_LIST_INFO";
    /**
     * Copy of the launch arguments, taken on a fresh start and saved under the ".Arguments.orig"
     * key. buildHostFragment(true) requires it to be set.
     */
    public Bundle m_arguments;
    /**
     * Set only by login startup when the flags equal 2, and consumed once by onResumeLogic. It is
     * persisted so the pending rebuild survives recreation.
     */
    public boolean m_reInitOnResume = false;

    public static Intent createIntent(final Context ctx, final int startupFlags, final boolean sendSelectedAccountStateChanged) {
        // The second argument is fixed to false for every intent built here.
        final Bundle a = LorvaViaDdController.newArguments(startupFlags, false, sendSelectedAccountStateChanged);
        return createIntentWithArguments(ctx, a);
    }

    public static Intent createIntentWithArguments(final Context ctx, final Bundle arguments) {
        final Intent intent = new Intent(ctx, LorvaViaDdActivity.class);
        intent.putExtra("atws.activity.lorvavia.directdebit.Arguments", arguments);
        // Every intent from these factories also carries the transparent flag set to true.
        intent.putExtra("atws.activity.transparent", true);
        return intent;
    }

    public static Intent createIntentForAccount(final Context ctx, final RequestSelection account) {
        final Bundle a = LorvaViaDdController.argumentsForRequest(account);
        return createIntentWithArguments(ctx, a);
    }

    public static void start(final Context ctx, final int startupFlags, final boolean sendSelectedAccountStateChanged) {
        ctx.startActivity(createIntent(ctx, startupFlags, sendSelectedAccountStateChanged));
    }

    public static void startFromFragment(final Fragment frag, final int startupFlags, final boolean sendSelectedAccountStateChanged) {
        // requireContext throws if the fragment is not attached.
        final Intent intent = createIntent(frag.requireContext(), startupFlags, sendSelectedAccountStateChanged);
        frag.startActivity(intent);
    }

    @Override
    public LorvaViaDdHostFragment createHostFragment() {
        return buildHostFragment(false);
    }

    @Override
    public LorvaViaDdHostFragment buildHostFragment(boolean updateArguments) {
        LorvaViaDdHostFragment fragment = new LorvaViaDdHostFragment();
        // The true case hands the fragment a cloned Bundle, so its own arguments object is
        // separate from m_arguments. The false case uses the intent extra directly.
        Bundle args = updateArguments ? (Bundle) m_arguments.clone() : getIntent().getBundleExtra("atws.activity.lorvavia.directdebit.Arguments");
        fragment.setArguments(args);
        // Fails if the current layout has no view with the rootView id.
        fragment.setContentView(requireViewById(R.id.rootView));
        return fragment;
    }

    public void startWithAccount(RequestSelection account) {
        if (account != null) {
            // A selected account opens a new instance of this activity for a DIRECT_DEBIT result.
            // A null account instead re-shows the host fragment here.
            startActivityForResult(createIntentForAccount(this, account), RequestCodes.DIRECT_DEBIT);
        } else {
            showHostFragment(getSupportFragmentManager(), true);
        }
    }

    @Override public void onCreateContent(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            final Bundle args = getIntent().getBundleExtra("atws.activity.lorvavia.directdebit.Arguments");
            if (args != null) {
                // The extra is cloned so the value saved in onSaveCustomState is a Bundle separate
                // from the intent's extra.
                m_arguments = (Bundle) args.clone();
            } else {
                throw new IllegalStateException("Mandatory argument missing. Arg. name: atws.activity.lorvavia.directdebit.Arguments");
            }
            m_reInitOnResume = false;
        } else {
            m_reInitOnResume = savedInstanceState.getBoolean("atws.activity.lorvavia.directdebit.reInitOnResume");
            // API 33 and later use the typed getParcelable overload. Older releases use the
            // untyped call and a cast.
            m_arguments = Build.VERSION.SDK_INT >= 33
                ? savedInstanceState.getParcelable("atws.activity.lorvavia.directdebit.Arguments.orig", Bundle.class)
                : (Bundle) savedInstanceState.getParcelable("atws.activity.lorvavia.directdebit.Arguments.orig");
        }
        // Both fields are assigned before delegating to super.
        super.onCreateContent(savedInstanceState);
    }

    @Override
    public boolean isTitleBarEnabled() {
        return true;
    }

    @Override public void onResumeLogic() {
        if (m_reInitOnResume) {
            // The flag is cleared before the fragment is re-shown, so the rebuild happens only
            // once.
            m_reInitOnResume = false;
            showHostFragment(getSupportFragmentManager(), true);
        }
        super.onResumeLogic();
    }

    @Override public void onSaveCustomState(final Bundle outState) {
        super.onSaveCustomState(outState);
        // Saved under a key separate from the intent extra key, and read back in onCreateContent.
        outState.putParcelable("atws.activity.lorvavia.directdebit.Arguments.orig", m_arguments);
        outState.putBoolean("atws.activity.lorvavia.directdebit.reInitOnResume", m_reInitOnResume);
    }

    @Override public int getHeaderLayoutRes() {
        return R.layout.dd_header;
    }

    @SuppressWarnings({"SwitchStatementWithoutDefaultBranch"})
    @Override
    public void handleStartupModeByLogin(AppStartupParamsMgr.StartupMode startupMode) {
        // Only DIRECT_DEBIT mode is examined here. Every other mode goes straight to super.
        if (startupMode == AppStartupParamsMgr.StartupMode.DIRECT_DEBIT) {
            final Bundle args = getIntent().getBundleExtra("atws.activity.lorvavia.directdebit.Arguments");
            if (args == null) {
                throw new IllegalStateException("Mandatory argument missing. Arg. name: atws.activity.lorvavia.directdebit.Arguments");
            }

            AccountListInfo accountListInfo =
                Build.VERSION.SDK_INT >= 33 ? args.getParcelable(ACCOUNT_LIST_INFO, AccountListInfo.class) :
                (AccountListInfo) args.getParcelable(ACCOUNT_LIST_INFO);

            if (accountListInfo != null) {
                // The switch matches exact values: 1 starts with the startup account, resets the
                // startup params and returns without calling super. 2 schedules a rebuild and
                // falls through to super. Any other value, 3 for example, only calls super.
                switch (accountListInfo.getTransactionTypeFlags()) {
                    case 1:
                        startWithAccount(AppUtils.accountFor(AppStartupParamsMgr.instance().getStartupData()));
                        AppStartupParamsMgr.reset();
                        return;
                    case 2:
                        m_reInitOnResume = true;
                }
            } else {
                throw new IllegalStateException("Mandatory argument missing. Arg. name: " + ACCOUNT_LIST_INFO);
            }
        }
        super.handleStartupModeByLogin(startupMode);
    }
}

/*
 * Hosts MtaFragment as its main fragment and uses that fragment as the gate for deferred work:
 * runWhenActive, the search click and back press all go through postToFragment. The activity
 * counts as a nav-menu host, through GatedHook, only when it is opened in the root; otherwise the
 * nav button acts as back.
 */
package atws.activity.mta;

import android.view.View;

import atws.activity.base.FragmentHostActivity;
import atws.activity.base.GatedHook;
import atws.activity.main.RunnableDispatcher;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.util.IntentUtils;

public class MtaActivity extends FragmentHostActivity implements RunnableDispatcher, GatedHook {

    @Override
    public MtaFragment createMainFragment() {
        final MtaFragment fragment = new MtaFragment();
        // Passes the launching intent's extras on unchanged as the fragment's arguments.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    @Override
    public boolean isAdjustResize() {return true;}

    @Override
    public View.OnClickListener createSearchClickListener() {
        // The search control here opens the main screen rather than a search, and only once the
        // fragment is active.
        return view -> onMenuClick(view);
    }

    public final void onMenuClick(View v) {
        runWhenActive(() -> startMainIntent());
    }

    public final void startMainIntent() {
        startActivity(IntentUtils.createMainIntent(this));
    }

    public boolean handlesBackPress() {
        return true;
    }

    /**
     * Back is deferred until the fragment runs posted work; finishBackPress then applies the
     * default back handling.
     */
    @Override
    public void onBackPressed() {
        ((MtaFragment) getMainFragment()).postToFragment(() -> finishBackPress());
    }

    @Override
    public void onNavMenuClick(View v) {
        // Outside the root there is no nav menu to open, so the button behaves like back.
        if (isOpenInRoot()) {
            super.onNavMenuClick(v);
        } else {
            onBackPressed();
        }
    }

    public final void finishBackPress() {
        super.onBackPressed();
    }

    public final MtaFragment getMtaFragment() {
        return (MtaFragment) getMainFragment();
    }

    @Override
    public BaseSubscription getSubscription() {
        // Depends on the main fragment already being created, because the subscription comes from
        // it.
        return getMtaFragment().getSubscription4();
    }

    @Override
    public void runWhenActive(Runnable r) {
        getMtaFragment().postToFragment(r);
    }

    @Override
    public boolean isEnabled() {
        // NavMenuHandler.isNavMenuHost reads this, so the screen is treated as a nav-menu host
        // only when it is opened in the root.
        return isOpenInRoot();
    }

    @Override
    public int getHeaderLayoutRes() {
        return R.layout.mta_actionbar;
    }
}

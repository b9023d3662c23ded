/*
 * Inflates the settings layout and builds a DalbeDexLogic from the "conidex" and "default_section"
 * arguments plus saved state, then forwards lifecycle events to it. saveSettings runs after
 * post-create, loadSettings on the restore hook, saveState on state save, and confirmAndFinish on
 * back. createSubscription returns the shared placeholder, so the fragment creates no subscription
 * of its own.
 */
package atws.activity.combo.dalbedex;

import app.dalbedex.DalbeDexLogic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import atws.activity.base.BaseFragment;
import atws.shared.activity.base.BaseSubscription;

public class DalbeDexFragment extends BaseFragment {
    public DalbeDexLogic settingsView;

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup content = (ViewGroup) inflater.inflate(2131624081, container, false);
        // getArguments() is used without a null check, so the fragment must be created with
        // arguments, as DalbeDexActivity does.
        String conid = getArguments().getString("conidex");
        String defaultSection = getArguments().getString("default_section");
        settingsView = new DalbeDexLogic(getActivity(), content, conid, defaultSection, savedInstanceState);
        // The pager is set up with the same saved state given to the constructor, so page
        // selection can be restored after recreation.
        settingsView.setupPager(savedInstanceState);
        return content;
    }


    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... args) {
        return BaseSubscription.PLACEHOLDER;
    }

    @Override
    public void onPostCreate() {
        super.onPostCreate();
        // settingsView is null until createViewGuarded has run, so this hook and the restore hook
        // skip their work when there is no view.
        if (settingsView != null) {
            settingsView.saveSettings();
        }
    }

    @Override
    public void onCreateGuarded2(Bundle savedInstanceState) {
    }

    @Override
    public void onRestoreHook() {
        super.onRestoreHook();
        if (settingsView != null) {
            settingsView.loadSettings();
        }
    }

    @Override
    public void onSaveState(Bundle outState) {
        // Unlike the other hooks there is no null check here, so this relies on createViewGuarded
        // having built settingsView.
        settingsView.saveState(outState);
    }

    public void onBackRequested() {
        // When there is no view yet, back does nothing, because the activity does not call super.
        if (settingsView != null) {
            settingsView.confirmAndFinish();
        }
    }
}

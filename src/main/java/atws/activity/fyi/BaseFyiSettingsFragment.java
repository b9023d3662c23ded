/*
 * Hosts the FYI notification settings screen and hands its work to a FyiSettingsPresenter that the
 * subclass builds in onViewCreatedGuarded. Lifecycle events go on to the presenter: resume applies
 * data to the views, save stores presenter state, new configuration data triggers restore, and
 * back press releases it. Scroll and highlight requests are moved onto the main thread. A setting
 * code passed in the arguments serves as the sheet title and is removed after the first
 * runWhenReady. Methods that use settingsLogic depend on onViewCreatedGuarded having run first.
 */
package atws.activity.fyi;

import atws.app.R;
import app.fyi.FyiDataSubscription;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import atws.activity.base.BaseFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.fyi.FyiDataHolder;
import atws.shared.fyi.FyiDisclaimerFragment;
import atws.shared.fyi.FyiSettingsHost;
import atws.shared.fyi.FyiSettingsLogic;
import atws.shared.fyi.FyiSettingsPresenter;
import atws.shared.gcm.GcmAvailability;
import atws.shared.util.BaseUIUtil;

import org.json.JSONException;

public abstract class BaseFyiSettingsFragment extends BaseFragment<FyiDataSubscription> implements FyiSettingsHost {

    public FyiSettingsPresenter settingsLogic;
    /**
     * Argument key for the setting code. getSheetTitle reads it and runWhenReady removes it.
     */
    private static final String FYI_SETTING_CODE = "FYI_SETTING_CODE";

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        // Passing this fragment as owner ties the callback to the fragment's lifecycle.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, getOnBackPressedCallback());
    }

    private OnBackPressedCallback getOnBackPressedCallback() {
        return new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // The presenter is released first. The callback then disables itself, so the
                // repeated back press goes to the next handler instead of coming back here.
                getSettingsLogic(BaseFyiSettingsFragment.this).release();
                setEnabled(false);
                requireActivity().onBackPressed();
            }
        };
    }

    public static FyiSettingsPresenter getSettingsLogic(BaseFyiSettingsFragment fragment) {
        return fragment.settingsLogic;
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fyi_settings, container, false);
    }

    @Override
    public void onGcmAvailabilityChanged(GcmAvailability availability) {
        settingsLogic.applyAvailability(availability);
    }

    public abstract FyiSettingsPresenter createSettingsLogic(Bundle savedInstanceState);


    /**
     * A parent fragment that implements this does the scrolling itself and receives onScrollFinish
     * to run when done.
     */
    public interface ScrollToPositionListener {
        void scrollToPosition(int position, Runnable onScrollFinish);
    }


    @Override
    public void runWhenReady(int position, Runnable onReady) {
        // A parent listener scrolls if there is one. Otherwise this fragment's own ScrollView
        // smooth-scrolls to y = position, and onReady runs at once without waiting for the scroll
        // to end.
        Fragment parent = getParentFragment();
        if (parent instanceof ScrollToPositionListener) {
            ((ScrollToPositionListener) parent).scrollToPosition(position, onReady);
        } else {
            ((ScrollView) requireView().requireViewById(R.id.scrollView)).smoothScrollTo(0, position);
            if (onReady != null) { onReady.run(); }
        }

        // Removing the code makes it a one-shot request; afterwards getSheetTitle returns null.
        Bundle args = getArguments();
        if (args != null) {
            args.remove(FYI_SETTING_CODE);
        }
    }

    public final void scrollToSettingNow(String settingCode) {
        // true means scroll to the setting; highlightSettingNow passes false for highlight only.
        settingsLogic.setTypeChecked(settingCode, true);
    }

    public final void highlightSettingNow(String settingCode) {
        settingsLogic.setTypeChecked(settingCode, false);
    }

    @Override
    public void onScrollToSetting(String settingCode) {
        // The request may arrive off the main thread, so the presenter call is posted to it.
        BaseUIUtil.runOnMainThread(() -> scrollToSettingNow(settingCode));
    }

    @Override
    public void onHighlightSetting(String settingCode) {
        BaseUIUtil.runOnMainThread(() -> highlightSettingNow(settingCode));
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        settingsLogic.applyDataToViews();
    }

    @Override
    public void showData(FyiSettingsLogic.FyiConfigurationData data) {
        getLogger().info(".onFyiSettings FYI config received in FyiSettingsActivity: " + data, true);
        // New configuration data is applied through the presenter's restore.
        settingsLogic.restore();
    }

    @Override
    public void onSaveInstanceStateGuarded(Bundle outState) {
        // Presenter state goes into the bundle before the base class saves its own.
        settingsLogic.save(outState);
        super.onSaveInstanceStateGuarded(outState);
    }

    @Override public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        // The presenter is built after the base setup and gets savedInstanceState to restore from.
        // The disclaimer check runs after that.
        settingsLogic = createSettingsLogic(savedInstanceState);
        FyiDisclaimerFragment.showIfNeeded(requireActivity(), this);
    }

    @Override
    public ActivityResultLauncher registerResultLauncher(ActivityResultCallback callback) {
        // AndroidX requires result launchers to be registered before the fragment reaches STARTED.
        return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback);
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public FyiDataSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object ... params) {
        return new FyiDataSubscription(key);
    }

    @Override
    public FyiDataHolder getDataHolder() {
        // The subscription from createSubscription is also the data holder, cast to FyiDataHolder.
        return (FyiDataHolder) getOrCreateSubscription();
    }

    @Override
    public String getSheetTitle() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            return arguments.getString(FYI_SETTING_CODE);
        }
        return null;
    }
}

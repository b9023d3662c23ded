/*
 * Provides a shared base for settings screens built on the AndroidX preference library. It wraps
 * the preference list in a container frame on large tablets, adds accessibility descriptions to
 * list rows, and ties a shared-preferences change listener to the resume and pause cycle. onResume
 * registers the listener, fills read-only summaries for disabled text fields, sets up the log
 * upload entry and the decor and bottom bar state, then reports itself to a root container
 * activity; onPause unregisters the listener and clears it. Subclasses react to changes by
 * overriding onPreferenceSettingChanged and use the key-based helpers to retitle, hide or remove
 * entries.
 */
package atws.activity.config;

import atws.app.R;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import atws.activity.base.ActivityCallbacks;
import atws.activity.base.BaseActivity;
import atws.activity.base.BaseFragmentLogic;
import atws.activity.base.RequestCodeHost;
import atws.activity.main.RootContainerActivity;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.log.Uploader;
import atws.shared.persistent.PersistentSettings;
import atws.shared.ui.component.ViewHelper;
import atws.shared.util.BaseUIUtil;

import control.AppType;

import common.StringUtils;
import resources.Resources2;

import utils.ExceptionFormatter;
import common.ILogger;
import utils.Logger;
import utils.TaggedLogger;
import utils.TooltipTexts;

public abstract class BasePreferenceFragment extends SharedPreferenceFragmentCompat implements ActivityCallbacks {
    /**
     * Set in onResume and cleared in onPause, so it is null whenever the fragment is not resumed;
     * the listener field below has the same lifetime.
     */
    public SharedPreferences sharedPreferences;
    public SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;
    /**
     * Root view returned from onCreateView: either the framed tablet layout or the plain
     * preference view; findViewById searches from here, so it must not be called before
     * onCreateView.
     */
    public View fragmentView;

    /**
     * Tagged with the runtime subclass name, so each concrete screen logs under its own tag.
     */
    private final ILogger m_logger = new TaggedLogger(getClass().getSimpleName());

    public ILogger getLogger() {
        return m_logger;
    }

    /** The name under which the screen is reported (feedback, analytics). */
    public String getScreenName() {
        return getClass().getSimpleName();
    }

    @Override
    public Activity getHostActivity() {
        return BaseFragmentLogic.getResumedActivity(this);
    }

    /**
     * Walks the group depth-first, recursing into nested groups, and turns each disabled text
     * preference into a read-only row: the summary shows its current text,
     * setShouldDisableView(false) keeps the normal enabled look, and setSelectable(false) ignores
     * taps. Enabled text preferences are left unchanged.
     */
    public static void applyEditTextSummaries(PreferenceGroup preferenceGroup) {
        int preferenceCount = preferenceGroup.getPreferenceCount();
        for (int i = 0; i < preferenceCount; i++) {
            Preference preference = preferenceGroup.getPreference(i);
            if (preference instanceof EditTextPreference && !preference.isEnabled()) {
                // disabled text preferences show their value as read-only summary
                preference.setSummary(((EditTextPreference) preference).getText());
                preference.setShouldDisableView(false);
                preference.setSelectable(false);
            }
            if (preference instanceof PreferenceGroup)
                applyEditTextSummaries((PreferenceGroup) preference);
        }
    }

    public boolean removeSectionPreference(String key) {
        // A null or empty key returns false without searching; otherwise the whole screen tree is
        // searched and only the first match is removed.
        return StringUtils.isNotEmpty(key) && removePreferenceByKey(key, getPreferenceScreen());
    }

    /**
     * Depth-first search: a direct child whose key matches is removed from its own parent and
     * removePreference's result is returned; otherwise nested groups are searched in order,
     * stopping at the first success. A null key compares as an empty string, which never matches
     * because the caller rejects empty keys.
     */
    private static boolean removePreferenceByKey(String prefKey, PreferenceGroup preferenceGroup) {
        int preferenceCount = preferenceGroup.getPreferenceCount();
        for (int i = 0; i < preferenceCount; i++) {
            Preference preference = preferenceGroup.getPreference(i);
            if (StringUtils.nullToEmpty(preference.getKey()).equals(prefKey))
                return preferenceGroup.removePreference(preference);
            if (preference instanceof PreferenceGroup && removePreferenceByKey(prefKey, (PreferenceGroup) preference))
                return true;
        }
        return false;
    }

    @Override
    public void setChildrenVisible(boolean visible) {
        // Forwards visibility only to child fragments that implement ActivityCallbacks; other
        // children are skipped.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof ActivityCallbacks) {
                ((ActivityCallbacks) fragment).setChildrenVisible(visible);
            }
        }
    }

    @Override
    public BaseSubscription getSubscription4() {
        return BaseSubscription.DEFAULT;
    }

    @Override
    public View findViewById(int id) {
        return fragmentView.findViewById(id);
    }

    @Override
    public Fragment getHostFragment() {
        return this;
    }

    @Override
    public boolean onDialogResult(int dialogId, Dialog dialog, Bundle dialogResult) {
        // No dialog result is handled at this level, so false lets the caller treat it as
        // unhandled.
        return false;
    }

    public void formatPreferenceTitle(Preference preference, String... args) {
        // The current title is the format template, so the preference must have a title; calling
        // this twice formats an already formatted title.
        preference.setTitle(Resources2.format(preference.getTitle().toString(), args));
    }

    @Override
    public RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
        return new PreferenceGroupAdapter(preferenceScreen) {
            @Override
            public void onBindViewHolder(PreferenceViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);

                Preference preference = getItem(position);
                // Groups such as categories keep the default divider handling; only leaf rows
                // force dividers above and below.
                if (!(preference instanceof PreferenceGroup)) {
                    holder.setDividerAllowedAbove(true);
                    holder.setDividerAllowedBelow(true);
                    // provide content descriptions
                    if ((PersistentSettings.instance.isAqaMode() || getActivity() instanceof LoginOptionsActivity) && StringUtils.isNotEmpty(preference.getTitle())) {
                        // The title text is the lookup key into the tooltip table, and whatever
                        // that lookup yields is passed to setContentDescriptionSafe.
                        BaseUIUtil.setContentDescriptionSafe(holder.itemView, TooltipTexts.tooltips.get(preference.getTitle().toString()));
                    }
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // instead of the fragment content view, we have to show it within container frame
        View mainFragmentView = super.onCreateView(inflater, container, savedInstanceState);

        FragmentActivity activity = getActivity();
        // Framing applies only on large tablets, and only if the host is not a BaseActivity or is
        // a BaseActivity that supports the container frame.
        if (BaseUIUtil.isLargeTablet(getContext()) && (!(activity instanceof BaseActivity) || ((BaseActivity) activity).supportsContainerFrame())) {
            View rootView = inflater.inflate(R.layout.main_frame, container, false);

            // align fragment content view wight and container wight
            ViewGroup containerFrame = rootView.findViewById(R.id.containerFrame);
            View mainFragmentContainer = rootView.findViewById(R.id.mainFragmentContainer);
            ViewGroup.LayoutParams oldLayoutParams = mainFragmentContainer.getLayoutParams();
            // The placeholder container is swapped for the preference view, reusing its layout
            // params so the list takes the same size and position inside containerFrame.
            containerFrame.removeView(mainFragmentContainer);
            containerFrame.addView(mainFragmentView, oldLayoutParams);
            fragmentView = rootView;
        } else {
            fragmentView = mainFragmentView;
        }
        return fragmentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The guard covers a pause with no matching resume, where both fields are still null.
        if (sharedPreferences != null && preferenceChangeListener != null)
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);

        // Cleared so no listener from this resume outlives it; the next onResume creates a new
        // one.
        preferenceChangeListener = null;
        sharedPreferences = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-read on every resume, so the listener always watches the preference manager's current
        // store.
        sharedPreferences = getPreferenceManager().getSharedPreferences();
        preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // extended log option toggled
                if ("EXTENDED_LOG".equals(key))
                    ExceptionFormatter.instance().reset();

                // Called for every changed key, including EXTENDED_LOG after the formatter reset.
                onPreferenceSettingChanged(key);
            }
        };
        sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);

        // Run on each resume so summaries of disabled text fields show values that may have
        // changed while the screen was away.
        applyEditTextSummaries(getPreferenceScreen());

        Uploader.setupUploadPreference(findPreference("UPLOAD_LOG"), getActivity(), false);

        if (this instanceof ConfigMenuListener) {
            // The decor view is shown only when the listener's config key is not empty by
            // Logger.isEmpty.
            ViewHelper.setDecorVisible(getActivity().getWindow().getDecorView(), !Logger.isEmpty(((ConfigMenuListener) this).getConfigKey()));
        }

        updateDecorViewFlag();

        if (getActivity() instanceof RootContainerActivity)
            ((RootContainerActivity) getActivity()).onMainFragmentSet(this);
    }

    /**
     * Empty hook called from the shared-preferences listener for every changed key; subclasses
     * override it.
     */
    public void onPreferenceSettingChanged(String key) {}

    public void formatPreferenceTitleByKey(CharSequence preferenceName, String... args) {
        // A missing key is a silent no-op.
        Preference preference = findPreference(preferenceName);
        if (preference != null)
            formatPreferenceTitle(preference, args);
    }

    public void setPreferenceTitle(String prefKey, String preferenceTitle) {
        Preference pref = getPreferenceManager().findPreference(prefKey);
        if (pref != null)
            pref.setTitle(preferenceTitle);
    }

    public void setPreferenceVisible(CharSequence prefKey, boolean visible) {
        // Unlike the other key helpers, this one has no null check, so the key must exist on the
        // screen.
        findPreference(prefKey).setVisible(visible);
    }

    /**
     * Shows the bottom bar only when navigation is enabled and the host is a RequestCodeHost
     * reporting visible navigation; otherwise the bar is set gone. For the impact app type the
     * method returns at once and leaves the bar as it is.
     */
    public void updateDecorViewFlag() {
        if (AppType.impact())
            return;

        FragmentActivity activity = getActivity();
        boolean mustShowNavigation = isNavigationEnabled() && (activity instanceof RequestCodeHost) && ((RequestCodeHost) activity).isNavigationVisible();

        BaseUIUtil.setVisibleOrGone(getActivity().getWindow().getDecorView().findViewById(R.id.bottom_bar), mustShowNavigation);
        // The host is notified only when the bar is shown.
        if (mustShowNavigation)
            ((RequestCodeHost) activity).onNavigationChanged();
    }
}

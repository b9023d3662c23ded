/*
 * Builds and drives the FYI notification settings screen. The constructor inflates the host's
 * header and content stubs and binds the master notification switch, its off-reason texts and the
 * tooltip overlay. restore() rebuilds one FyiSettingItem row per configuration in the data, and
 * each row builds FyiPropertyAdapter range editors that sit on FyiRangeHolder seek bars. Model
 * values reach the views through applyData(), and save() scrapes every row back into the model
 * before it saves the scroll position. The master switch state is shared: rows of restricted types
 * are enabled only while it is enabled, and every range edit reports through one listener that
 * marks the data changed and updates the overlay tooltip. Until restore() has run there are no
 * rows, so applyData(), save() and setTypeChecked() have nothing to act on.
 */
package atws.shared.fyi;

import app.navigation.ServiceLocator;

import fyiconfig.Confirmation;
import fyiconfig.FyiBounds;
import fyiconfig.FyiType;

import app.ids.LayoutIds2;
import app.ids.StringIds;
import app.ids.StringIds2;
import app.ids.ViewIds;
import app.webdata.ListUtils;

import common.StringUtils;

import config.ConfigFlags;

import resources.ResourceStrings;

import help.HelpLauncher;

import control.FeatureFlags;

import feature.fyi.lib.model.FyiItem;

import ssoserver.SsoServer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import atws.shared.gcm.GcmAvailability;
import atws.shared.persistent.PersistentState;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.ui.component.RangeSeekBar;
import atws.shared.ui.component.RangeSeekBarFloat;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.PermissionsManager;
import atws.shared.util.ViewPortRestoreLogic;

import utils.Logger;
import utils.NumberUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Owns the views of the settings screen plus the list of rows built from the current configuration
 * data.
 */
public class FyiSettingsAdapter {

    private final FyiSettingsHost host;
    private final ViewPortRestoreLogic stateHolder;
    private final TextView titleView;
    private final TextView subtitleView;
    private final SwitchCompat toggleSwitch;
    private final View settingsContainer;
    private final FyiSettingsOverlay settingsOverlay;
    private final View settingsButton;
    /**
     * Registered in the constructor. Whatever result comes back, it re-runs refreshAvailability,
     * so the switch reflects a permission the user granted in system settings.
     */
    private final ActivityResultLauncher notificationLauncher;
    /**
     * Pause in milliseconds between scrolling a row into place and flashing its pressed state.
     */
    private final long delayMillis = 500L;
    /**
     * Rebuilt by restore() in the order of the data's base list, and consulted by save(),
     * applyData(), setTypeChecked() and restoreFocus().
     */
    private final List<FyiSettingItem> rows = new ArrayList<>();
    /**
     * May be null. Then restore() builds no rows and saveState() stores only the push preference.
     */
    private FyiSettingsLogic.FyiConfigurationData data;
    /**
     * Type codes whose rows can be enabled only while the master switch is enabled. "TP" is also
     * the code that shows a disclaimer in FyiSettingItem.
     */
    private final List restrictedTypes;
    private final View.OnClickListener onSwitchClick;
    /**
     * Handles taps on the whole master notifications row, not only on the switch.
     */
    private final View.OnClickListener onRowClick;

    public FyiSettingsAdapter(FyiSettingsHost host, int mainLayoutId) {
        this(host, mainLayoutId, 0);
    }

    /**
     * A layoutNaLayoutId of 0 skips the header stub. The content stub is inflated before the view
     * lookups that follow. The anonymous listener reads toggleSwitch only when clicked, so it is
     * safe to create before the fields are assigned.
     */
    public FyiSettingsAdapter(FyiSettingsHost host, int mainLayoutId, int layoutNaLayoutId) {
        restrictedTypes = ListUtils.listOf("TP");
        onSwitchClick = this::handleSwitchClick;
        onRowClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An enabled switch means push and permission are both available, so a row tap
                // flips it and persists it. Otherwise the tap opens system settings, but only when
                // the permission is what is missing. If push itself is unavailable, the tap does
                // nothing.
                if (toggleSwitch.isEnabled()) {
                    toggleSwitch.setChecked(!toggleSwitch.isChecked());
                    saveState();
                } else {
                    Activity activity = host.getHostActivity();
                    if (activity == null) {
                        throw new IllegalStateException("Activity is required");
                    }
                    if (!PermissionsManager.hasNotificationPermissions(activity)) {
                        // Opens the system notification settings page for this app's package. The
                        // launcher, rather than startActivity, is used so that coming back
                        // triggers onNotificationResult.
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                        intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
                        notificationLauncher.launch(intent);
                    }
                }
            }
        };
        this.host = host;
        View scrollView = host.requireViewById(ViewIds.settingsScroll);
        stateHolder = new ViewPortRestoreLogic(scrollView);
        if (layoutNaLayoutId != 0) {
            ViewStub viewStub = (ViewStub) host.requireViewById(ViewIds.headerStub);
            viewStub.setLayoutResource(layoutNaLayoutId);
            viewStub.inflate();
        }
        ViewStub contentStub = (ViewStub) host.requireViewById(ViewIds.contentStub);
        contentStub.setLayoutResource(mainLayoutId);
        contentStub.inflate();
        settingsContainer = host.requireViewById(ViewIds.notificationsRow);
        // These two texts are looked up inside the scroll view rather than through the host.
        titleView = (TextView) scrollView.requireViewById(ViewIds.notificationsOffTitle);
        subtitleView = (TextView) scrollView.requireViewById(ViewIds.notificationsOffReason);
        toggleSwitch = (SwitchCompat) host.requireViewById(ViewIds.notificationsSwitch);
        settingsOverlay = (FyiSettingsOverlay) host.requireViewById(ViewIds.settingsOverlay);
        // findViewById may return null because the button is optional. bindSettingsButton checks
        // for that.
        settingsButton = host.findViewById(ViewIds.settingsButton);
        notificationLauncher = host.registerResultLauncher(res -> onNotificationResult((ActivityResult) res));
    }

    /**
     * Clears any earlier rows and views first, so calling this again rebuilds rather than
     * duplicates. Availability is applied before the rows are built, which matters because
     * applyDataToView of restricted rows reads the master switch's enabled state. All rows share
     * one range listener built from this data.
     */
    public void restore(FyiSettingsLogic.FyiConfigurationData data, Bundle state) {
        Logger.log("FyiSettingsAdapter.restore() data=" + data);
        this.data = data;
        ViewGroup containerLayout = (ViewGroup) host.requireViewById(ViewIds.itemsContainer);
        containerLayout.removeAllViews();
        rows.clear();
        bindSettingsButton();
        refreshAvailability();
        if (data != null) {
            var rangeChangeListener = this.makeRangeChangeListener(data);
            ((List<Confirmation>) data.getBaseList()).forEach(fyiConfig -> {
                Logger.log(" next fyiConfig: " + describeConfiguration(fyiConfig));
                for (Map.Entry entry : fyiConfig.getBounds().entrySet()) {
                    FyiType key = (FyiType) entry.getKey();
                    FyiBounds value = (FyiBounds) entry.getValue();
                    Logger.log("  key: " + describePropertyType(key) + ";  value=" + describePropertyBounds(value));
                }
                FyiSettingsLogic.FyiSectionData fyiSettings = data.getSection(fyiConfig.getType().getCode());
                // In restricted mode, only configurations whose section has a non-blank name get a
                // row. Otherwise every configuration gets one.
                if (!FeatureFlags.isRestricted() || StringUtils.isNotBlank(fyiSettings.getSectionName())) {
                    var adapter = this.createRow(fyiConfig, data, fyiSettings, containerLayout, rangeChangeListener, host);
                    rows.add(adapter);
                }
            });
        }
        // Posted to the container's queue, so the saved viewport is applied after the rows just
        // added are in place rather than before.
        containerLayout.post(() -> onRestored(state));
    }

    /**
     * Rows are scraped into the model first, so the model holds the on-screen toggle and range
     * values before the viewport state is saved.
     */
    public void save(Bundle state) {
        rows.forEach(e -> e.scrapeDataFromView());
        stateHolder.saveState(state);
    }

    /**
     * Acts only on the first row whose type code matches. No match does nothing. A match also
     * marks the data changed through setOn.
     */
    public void setTypeChecked(String typeCode, boolean isChecked) {
        rows.stream().filter(e -> hasTypeCode(typeCode, e)).findFirst().ifPresent(e -> setRowChecked(isChecked, e));
    }

    /**
     * The host's sheet title is compared as a type code. The first matching row is scrolled to and
     * briefly shown pressed.
     */
    public void restoreFocus() {
        String type = this.host.getSheetTitle();
        if (StringUtils.isNotEmpty(type)) {
            rows.stream().filter(e -> hasType(type, e)).findFirst().ifPresent(this::scrollToRow);
        }
    }

    private void onRestored(Bundle state) {
        stateHolder.restoreState(state);
    }

    private void pressViewDelayed(final View view) {
        view.postDelayed(() -> pressView(view), delayMillis);
    }

    /**
     * Sets and clears the pressed state in one go, to flag the row visually once it has been
     * scrolled to.
     */
    private static void pressView(View view) {
        view.setPressed(true);
        view.setPressed(false);
    }

    /**
     * Posted so the row's screen location is read after layout rather than while it may still be
     * zero.
     */
    private void scrollToRow(FyiSettingItem row) {
        final View rowView = getRowView(row);
        rowView.post(() -> scrollToView(rowView));
    }

    /**
     * Hands the row's on-screen y position to the host, which decides when to run the callback.
     * The flash then follows delayMillis later.
     */
    private void scrollToView(final View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        this.host.runWhenReady(location[1], () -> pressViewDelayed(view));
    }

    private void bindSettingsButton() {
        if (this.settingsButton != null) {
            this.settingsButton.setOnClickListener(FyiSettingsAdapter::openSettings);
        }
    }

    /**
     * Starts the settings details page class supplied by the service locator's page intent
     * factory, using the tapped view's context.
     */
    private static void openSettings(View view) {
        Context context = view.getContext();
        Intent intent = new Intent(context, ServiceLocator.getPageIntentFactory().getSettingsDetailsPageClass());
        context.startActivity(intent);
    }

    public void refreshAvailability() {
        applyAvailability(ConfigFlags.gcmAvailability());
    }

    /**
     * The master switch is enabled only when push is available and the notification permission is
     * granted. In that case its checked state comes from the stored preference, and no storage
     * means unchecked. Otherwise it is forced off. For example, with push available but the
     * permission denied, the switch is off and disabled, and both texts show the
     * enable-notifications hint. Listeners are rebound on every call. A null host activity throws.
     */
    public void applyAvailability(GcmAvailability gcmAvail) {
        boolean reminders = true;
        Activity activity = host.getHostActivity();
        if (activity == null) {
            throw new IllegalStateException("Activity is required");
        }
        boolean isSystemAvailable = gcmAvail.available();
        boolean isNotificationAvailable = PermissionsManager.hasNotificationPermissions(activity);
        if (!isNotificationAvailable || !isSystemAvailable) {
            reminders = false;
        }
        if (reminders) {
            PersistentState storageApi = UserPersistentStorage.getStorageApi();
            toggleSwitch.setChecked(storageApi != null && storageApi.isPushNotificationsEnabled());
        } else {
            toggleSwitch.setChecked(false);
        }
        toggleSwitch.setEnabled(reminders);
        toggleSwitch.setOnClickListener(onSwitchClick);
        settingsContainer.setOnClickListener(onRowClick);
        BaseUIUtil.setVisibleOrGone(titleView, !reminders);
        // Same condition as !reminders, so the title and the reason always show together.
        BaseUIUtil.setVisibleOrGone(subtitleView, (!isNotificationAvailable || !isSystemAvailable));
        // When push is available, the off state can only come from the missing permission, so the
        // generic hint is shown. Otherwise the availability's own reason is shown.
        String msg = isSystemAvailable ? ResourceStrings.getString(StringIds2.enableNotificationsHint) : gcmAvail.reason();
        subtitleView.setText(msg);
    }

    /**
     * Persists the master switch and flags the push setting as changed when
     * data is loaded.
     */
    private void saveState() {
        // With no storage the preference is not persisted, but loaded data is still flagged.
        var storage = UserPersistentStorage.getStorageApi();
        if (storage != null) {
            storage.setPushNotificationsEnabled(toggleSwitch.isChecked());
        }
        if (data != null) {
            data.markPushChanged();
        }
    }

    /**
     * Splits only at the first '|'. The left part is the login ID, and the rest is a
     * comma-separated list of service IDs. For example, "abc|x,y" gives login "abc" with
     * {serviceID1=x, serviceID2=y}. A string with no '|' gives a null service map. A null string
     * throws on split.
     */
    public static SsoServer parseLoginConfig(String loginConfigStr) {
        String[] loginParts = loginConfigStr.split("\\|", 2);
        String loginID = loginParts[0];
        Map serviceIDs = parseServiceIds(loginParts);
        return new SsoServer(loginID, "AM.LOGIN", true, serviceIDs);
    }

    /**
     * "abc|" yields an empty second part, which splits into one empty string, so the map becomes
     * {serviceID1=""} rather than null.
     */
    private static Map parseServiceIds(String[] loginParts) {
        String[] serviceIDs = null;
        if (loginParts.length > 1) {
            serviceIDs = loginParts[1].split(",");
        }
        Map serviceIDsMap = null;
        if (serviceIDs != null && serviceIDs.length > 0) {
            serviceIDsMap = new HashMap<>();
            int i = 1;
            for (String sid : serviceIDs) {
                // Post-increment numbers the keys from 1: serviceID1, serviceID2, and so on.
                serviceIDsMap.put("serviceID" + i++, sid);
            }
        }
        return serviceIDsMap;
    }

    public void applyData() {
        rows.forEach(e -> e.applyDataToView());
    }

    /**
     * Public factory for the row. The row receives this adapter's host field as its disclaimer
     * host.
     */
    public FyiSettingItem createRow(Confirmation config, FyiSettingsLogic.FyiConfigurationData settingsData, FyiSettingsLogic.FyiSectionData typeData, ViewGroup container, RangeChangeListener rangeListener, FyiSettingsHost settingsHost) {
        return new FyiSettingItem(config, settingsData, typeData, container, rangeListener, host);
    }

    /**
     * SwitchCompat has already flipped its checked state before this click callback runs, so the
     * new value is simply persisted.
     */
    private void handleSwitchClick(View e) {
        saveState();
    }

    private void onNotificationResult(ActivityResult res) {
        refreshAvailability();
    }

    /**
     * Shared by all rows. Any range move marks the whole configuration changed and shows the
     * formatted thumb value as a tooltip over the moved bar.
     */
    private RangeChangeListener makeRangeChangeListener(final FyiSettingsLogic.FyiConfigurationData data) {
        return (rangeView, newFeatureText) -> {
            data.markChanged();
            settingsOverlay.setTooltipText(rangeView, newFeatureText);
        };
    }

    private static View getRowView(FyiSettingItem e) {
        return e.rowView;
    }

    /**
     * Exact comparison of the row's configuration type code with the given code. hasType performs
     * the same check.
     */
    private static boolean hasTypeCode(String typeCode, FyiSettingItem e) {
        return StringUtils.areEqual(getConfig(e).getType().getCode(), typeCode);
    }

    private static Confirmation getConfig(FyiSettingItem e) {
        return e.config;
    }

    private static boolean hasType(String type, FyiSettingItem e) {
        return StringUtils.areEqual(getConfig(e).getType().getCode(), type);
    }

    private static void setRowChecked(boolean isChecked, FyiSettingItem e) {
        e.setOn(isChecked);
    }

    /**
     * A missing property, or one whose lower and upper bounds are equal (for example 5 and 5),
     * gets no range editor.
     */
    private static boolean hasRange(FyiSettingsLogic.FyiPropertyData property) {
        return property != null && property.getBoundMin() != property.getBoundMax();
    }

    /**
     * Maps view state into a single setting for a specific FYI configuration type.
     *
     * <p>This adapter owns one row view inside the shared FYI settings layout and
     * keeps references to its UI pieces such as the title, toggle, and
     * nested property controls. Construction inflates the row layout, binds
     * the views, creates child property adapters and wires click handling.
     *
     * <p>{@code applyDataToView()} takes the stored section state and updates the
     * note visibility, enabled state and toggle selection of the row.
     *
     * <p>{@code scrapeDataFromView()} writes the toggle and range values back into
     * the mutable settings data model.
     */
    public class FyiSettingItem {

        /**
         * Points at the itemRow child of the inflated layout, not at the inflated root. Clicks,
         * enabling and scrollToRow use this view.
         */
        private final View rowView;
        private final TextView noteView;
        private final SwitchCompat toggle;
        private final Confirmation config;
        /**
         * Holds only the properties that passed hasRange, each as a FyiPropertyAdapter.
         */
        private final List propertyRows = new ArrayList();
        private final FyiSettingsLogic.FyiSectionData typeData;
        private final FyiSettingsLogic.FyiConfigurationData settingsData;
        private final FyiDisclaimerFragment.DisclaimerHost disclaimerHost;

        /**
         * A row click handler is attached only when the section is enabled. A section name turns
         * the row into a help link: its switch is then made non-clickable, so taps are left to the
         * row handler.
         */
        public FyiSettingItem(Confirmation config, FyiSettingsLogic.FyiConfigurationData settingsData, FyiSettingsLogic.FyiSectionData settings, ViewGroup container, RangeChangeListener rangeListener, FyiDisclaimerFragment.DisclaimerHost disclaimerHost) {
            this.config = config;
            this.typeData = settings;
            this.settingsData = settingsData;
            this.disclaimerHost = disclaimerHost;

            var inflater = LayoutInflater.from(container.getContext());
            // Inflated without a parent and then added to the container.
            View rowView = inflater.inflate(this.getLayoutResId(), null);
            container.addView(rowView);
            this.rowView = rowView.requireViewById(ViewIds.itemRow);
            if (settings.isEnabled()) {
                this.rowView.setOnClickListener(this::onRowClicked);
            }

            this.toggle = rowView.requireViewById(ViewIds.itemSwitch);
            this.toggle.setOnClickListener(!StringUtils.isNotEmpty(settings.getSectionName()) ? this::onSwitchClicked : null);
            this.toggle.setClickable(!StringUtils.isNotEmpty(settings.getSectionName()));

            FyiItem type = config.getType();
            TextView titleView = rowView.requireViewById(ViewIds.itemTitle);
            titleView.setText(type.getName());

            TextView subtitleView = rowView.requireViewById(ViewIds.itemDescription);
            subtitleView.setText(type.getDescription());

            ViewGroup settingsLayout = rowView.requireViewById(ViewIds.itemsContainer);
            settingsLayout.removeAllViews();
            // Holds only the last adapter created. Every adapter is kept in propertyRows.
            FyiPropertyAdapter adapter = null;
            // Wraps the shared listener, so moving any range in this row also turns the row on.
            RangeChangeListener changeListener = (rangeView, newFeatureText) -> {
                onRangeSet(rangeListener, rangeView, newFeatureText);
            };
            this.noteView = rowView.requireViewById(ViewIds.itemNote);
            // Iterates the configuration's bound types and looks up each one's property data by
            // code in this section.
            for (FyiType propertyType : (Set<FyiType>) config.getBounds().keySet()) {
                var property = settings.getProperty(propertyType.getCode());
                if (hasRange(property)) {
                    adapter = new FyiPropertyAdapter(propertyType, property, settingsLayout, changeListener);
                    propertyRows.add(adapter);
                }
            }
        }

        /**
         * Returns the layout resource used by this adapter.
         */
        public int getLayoutResId() {
            return LayoutIds2.fyiSettingItem;
        }

        /**
         * Marks the settings as changed and sets the toggle checked state.
         */
        public void setOn(boolean isOn) {
            this.settingsData.markChanged();
            this.toggle.setChecked(isOn);
        }

        /**
         * Applies data-driven UI state then notifies child property rows so they can also apply their data to the view.
         */
        public void applyDataToView() {
            // A section that cannot be disabled always shows as checked. Restricted types also
            // need the master switch enabled. For example, a TP section that is enabled but off,
            // with the master switch disabled, ends up unchecked and disabled.
            boolean isChecked = this.typeData.isOn();
            boolean canDisable = this.typeData.isEnabled();
            boolean isEnabled = canDisable;
            if (restrictedTypes.contains(this.config.getType().getCode())) {
                isEnabled = canDisable && toggleSwitch.isEnabled();
            }

            Logger.log("BaseFyiSettingAdapter.applyDataToView(" + this.config.getType().getName() + ") isOn=" + isChecked + ", canDisable=" + canDisable);

            this.toggle.setChecked(!canDisable || isChecked);
            this.toggle.setEnabled(isEnabled);
            this.rowView.setEnabled(isEnabled);

            BaseUIUtil.setVisibleOrGone(this.noteView, this.typeData.isNoteVisible());

            for (Object fp : propertyRows) {
                ((FyiPropertyAdapter) fp).applyData();
            }
        }

        /**
         * Copies the toggle's selected state back into the mutable settings
         * model.
         */
        public void scrapeDataFromView() {
            // Also asks each range editor to write back its selected bounds.
            boolean isOn = this.toggle.isChecked();
            Logger.log("BaseFyiSettingAdapter.scrapeDataFromView(" + this.config.getType().getName() + ") isOn=" + isOn);
            this.typeData.setOn(isOn);

            for (Object propertyRow : propertyRows) {
                ((FyiPropertyAdapter) propertyRow).scrapeData();
            }
        }

        /**
         * A switch tap (true) has already flipped the switch, so it is only marked changed. A row
         * tap (false) must flip it here.
         */
        private void applyToggle(boolean isChecked) {
            settingsData.markChanged();
            if (!isChecked) {
                toggle.setChecked(!toggle.isChecked());
            }
        }

        private void onRowClicked(View e) {
            this.handleClick(e.getContext(), false);
        }

        private void onSwitchClicked(View e) {
            this.handleClick(e.getContext(), true);
        }

        /**
         * Turns the row on in both the view and the model before forwarding to the shared
         * listener, so a range edit never leaves its row off.
         */
        private void onRangeSet(RangeChangeListener rangeListener, RangeSeekBar e, String newFeatureText) {
            toggle.setChecked(true);
            typeData.setOn(true);
            rangeListener.onRangeChanged(e, newFeatureText);
        }

        /**
         * Priority order: a section name opens help with the login config parsed from that name,
         * "TP" goes through the disclaimer, and anything else toggles directly. skipIfPossible is
         * true for switch taps.
         */
        private void handleClick(Context context, boolean skipIfPossible) {
            if (StringUtils.isNotEmpty(typeData.getSectionName())) {
                HelpLauncher.open(context, parseLoginConfig(typeData.getSectionName()));
            } else if (StringUtils.areEqual(config.getType().getCode(), "TP")) {
                showDisclaimer(context, skipIfPossible);
            } else {
                applyToggle(skipIfPossible);
            }
        }

        /**
         * The disclaimer appears only when the action would turn the row on: a switch tap that
         * left it checked, or a row tap while it is unchecked. Turning off skips the disclaimer.
         * The context must be a FragmentActivity.
         */
        private void showDisclaimer(Context context, boolean skipIfPossible) {
            if (skipIfPossible && toggle.isChecked() || !skipIfPossible && !toggle.isChecked()) {
                FyiDisclaimerFragment.show((FragmentActivity) context, null, disclaimerHost);
            } else {
                applyToggle(skipIfPossible);
            }
        }
    }

    /**
     * Owns one property-specific range editor.
     *
     * <p>The adapter creates a small sub-view per prop and binds it to an embedded
     * range seek bar. Values are formatted with the fraction digits of the
     * underlying property.
     *
     * <p>{@code applyData()} pushes persisted min/max values into the range UI,
     * and {@code scrapeData()} pulls the edited range back out so the section's
     * data model can be updated.
     */
    public static class FyiPropertyAdapter {

        private final FyiType property;
        private final FyiSettingsLogic.FyiPropertyData propertyData;
        /**
         * Bounds captured at construction. applyData clamps against these, not against bounds read
         * later.
         */
        private final float minValue;
        private final float maxValue;
        private final FyiRangeHolder rangeHolder;

        /**
         * Sets the bar's range and number format here, but the stored selection is pushed only
         * later by applyData.
         */
        public FyiPropertyAdapter(FyiType property, final FyiSettingsLogic.FyiPropertyData propertyData, ViewGroup containerLayout, RangeChangeListener rangeListener) {
            this.property = property;
            this.propertyData = propertyData;
            var inflater = LayoutInflater.from(containerLayout.getContext());
            View mainView = inflater.inflate(LayoutIds2.fyiPropertyItem, null);
            containerLayout.addView(mainView);

            float min = propertyData.getBoundMin();
            float max = propertyData.getBoundMax();
            float step = propertyData.getStep();
            int fractionDigits = propertyData.getDecimals();
            float activeMin = propertyData.getCurrentMin();
            float activeMax = propertyData.getCurrentMax();

            Logger.log(" BaseFyiPropertyAdapter<" + property.getCode() + "> min=" + min +
                    "; max=" + max + "; step=" + step + "; fractionDigits=" + fractionDigits);
            Logger.log("     activeMin=" + activeMin + "; activeMax=" + activeMax);

            this.minValue = min;
            this.maxValue = max;

            rangeHolder = new FyiRangeHolder(mainView, rangeListener);
            rangeHolder.setRange(this.minValue, this.maxValue, step, fractionDigits);
            rangeHolder.updateLabels();

            String title = property.getName();
            TextView titleLabel = mainView.findViewById(ViewIds.propertyTitle);
            titleLabel.setText(title);
        }

        /**
         * Clamps the stored selection into the construction-time bounds, and the model itself is
         * not corrected. With bounds 0..100 and a stored 0-5..120, the bar shows 0..100 and two
         * warnings are logged. Min is set before max.
         */
        public void applyData() {
            float activeMin = propertyData.getCurrentMin();
            float activeMax = propertyData.getCurrentMax();
            float min = propertyData.getBoundMin();
            float max = propertyData.getBoundMax();
            float step = propertyData.getStep();
            int fractionDigits = propertyData.getDecimals();

            Logger.log(" BaseFyiPropertyAdapter.applyDataToView(" + this.property.getCode() + " min=" + min +
                    "; max=" + max + "; step=" + step + "; fractionDigits=" + fractionDigits);
            Logger.log("     activeMin=" + activeMin + "; activeMax=" + activeMax);

            if (activeMin < this.minValue) {
                Logger.warn("   activeMin fixed from " + activeMin + " to " + this.minValue);
                activeMin = this.minValue;
            }

            if (activeMax > this.maxValue) {
                Logger.warn("  activeMax fixed from " + activeMax + " to " + this.maxValue);
                activeMax = this.maxValue;
            }

            rangeHolder.setSelectedMin(activeMin);
            rangeHolder.setSelectedMax(activeMax);
            rangeHolder.updateLabels();
        }

        /**
         * Copies the bar's selection into the model as is. The data is not marked changed here;
         * markChanged is called by the range listener.
         */
        public void scrapeData() {
            float activeMin = rangeHolder.getSelectedMin();
            float activeMax = rangeHolder.getSelectedMax();

            Logger.log(" BaseFyiPropertyAdapter.scrapeDataFromView(" + this.property.getCode() + ") from=" + activeMin + "; to=" + activeMax);

            propertyData.setCurrentMin(activeMin);
            propertyData.setCurrentMax(activeMax);
        }
    }

    /**
     * Wraps a range seek bar and its min/max labels.
     *
     * <p>The holder sets up the label and bar wiring so the parent property row
     * can treat it like one input: range initialization, selected thumb
     * highlighting, numeric formatting and forwarding the selected value to
     * the change listener.
     */
    public static class FyiRangeHolder {

        private final TextView minLabel;
        private final TextView maxLabel;
        private final RangeSeekBarFloat seekBar;
        /**
         * Uses the locale from NumberUtils. Fraction digits are fixed by setRange, so min and max
         * use the same digits.
         */
        private final NumberFormat numberFormat;
        private final int highlightColor;
        private final int inactiveColor;

        public FyiRangeHolder(View view, final RangeChangeListener listener) {
            numberFormat = NumberFormat.getInstance(utils.NumberUtils.locale);
            seekBar = (RangeSeekBarFloat) view.findViewById(ViewIds.rangeSeekBar);
            minLabel = (TextView) view.findViewById(ViewIds.minValue);
            maxLabel = (TextView) view.findViewById(ViewIds.maxValue);
            highlightColor = BaseUIUtil.resolveColor(maxLabel, StringIds.highlightTextColor);
            inactiveColor = BaseUIUtil.resolveColor(maxLabel, StringIds.inactiveTextColor);

            // Makes the listener fire continuously while a thumb is dragged, not only on release,
            // so the labels and tooltip follow the finger.
            seekBar.setNotifyWhileDragging(true);
            seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeChangeListener() {
                @Override
                public void onRangeChanged(RangeSeekBar bar, Number start, Number end) {
                    // Casts the values to Float, which fits this float seek bar.
                    this.onValuesChanged(bar, (Float) start, (Float) end);
                }

                public void onValuesChanged(RangeSeekBar rangeSeekBar, Float startValue, Float endValue) {
                    FyiRangeHolder.this.updateLabels();

                    // A null selected thumb means no drag is in progress, and both labels are
                    // reset. Otherwise true on an unreversed bar, or false on a reversed one,
                    // highlights the min label. Any other non-null state highlights the max label.
                    Boolean selectedThumb = rangeSeekBar.getSelectedThumb();
                    boolean isReverted = rangeSeekBar.isReverted();
                    
                    if (selectedThumb != null) {
                        if ((selectedThumb && !isReverted) || (!selectedThumb && isReverted)) {
                            minLabel.setTextColor(highlightColor);
                        } else {
                            maxLabel.setTextColor(highlightColor);
                        }
                    } else {
                        reset(minLabel);
                        reset(maxLabel);
                    }

                    // The tooltip text is the formatted value of the thumb being moved, not the
                    // whole range.
                    Float selectedValue = (Float) rangeSeekBar.getSelectedThumbValue();
                    String featureText = FyiRangeHolder.this.formatNumber(selectedValue);
                    
                    listener.onRangeChanged(rangeSeekBar, featureText);
                }

                private void reset(TextView view) {
                    view.setBackgroundDrawable(null);
                    view.setTextColor(inactiveColor);
                }
            });
        }

        public void updateLabels() {
            Float leftValue = this.seekBar.getSelectedMinValue();
            this.minLabel.setText(this.formatNumber(leftValue));
            
            Float rightValue = this.seekBar.getSelectedMaxValue();
            this.maxLabel.setText(this.formatNumber(rightValue));
        }

        /**
         * A null value gives null text rather than an exception.
         */
        private String formatNumber(Float value) {
            return value == null ? null : this.numberFormat.format(value);
        }

        public float getSelectedMin() {
            return this.seekBar.getSelectedMinValue();
        }

        public float getSelectedMax() {
            return this.seekBar.getSelectedMaxValue();
        }

        public void setSelectedMin(float value) {
            this.seekBar.setSelectedMinValue(value);
        }

        /**
         * Both digit limits are set to the same count. With 2 digits, 5 shows as 5.00 in an
         * English locale.
         */
        public void setRange(float min, float max, float step, int fractionDigits) {
            this.seekBar.setRangeValues(min, max, step);
            this.numberFormat.setMinimumFractionDigits(fractionDigits);
            this.numberFormat.setMaximumFractionDigits(fractionDigits);
        }

        public void setSelectedMax(float value) {
            this.seekBar.setSelectedMaxValue(value);
        }
    }

    /**
     * These text builders serve only the debug logging in restore().
     */
    private static String describeConfiguration(Confirmation fyiConfig) {
        return "FYIConfiguration[enabled=" + fyiConfig.isEnabled() + ", type=" + describeType(fyiConfig.getType()) + "]";
    }

    private static String describePropertyBounds(FyiBounds propertyBounds) {
        return "FYIPropertyBounds[encode=" + propertyBounds.encode() + "]";
    }

    private static String describePropertyType(FyiType propertyType) {
        return "FYIPropertyType[name=" + propertyType.getName() + ", code=" + propertyType.getCode() + "]";
    }

    private static String describeType(FyiItem type) {
        return "FYIType[name=" + type.getName() + ", code=" + type.getCode() + "]";
    }


    /**
     * featureText is the formatted value of the thumb being moved, and may be null when that value
     * is null.
     */
    public interface RangeChangeListener {
        void onRangeChanged(RangeSeekBar rangeSeekBar, String featureText);
    }
}

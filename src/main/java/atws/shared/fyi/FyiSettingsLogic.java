/*
 * Loads, shows and saves FYI notification settings for a settings sheet hosted by an ActionHelper.
 * subscribe starts the primary action slot and requests all configurations; that listener stores
 * the filtered list and then requests the active ones. The active-configuration listener builds or
 * re-initialises a FyiConfigurationData on the UI thread, hands it to the sheet and dismisses the
 * primary slot. The nested section and property classes hold the values the sheet edits.
 * saveFyiConfig turns them back into Confirmation objects and holds the secondary slot until the
 * save callback dismisses it.
 */
package atws.shared.fyi;

import common.StringUtils;

import config.ConfigFlags;
import gcm.GcmListener;

import requests.RequestCallback;

import fyiconfig.ActiveConfigListener;
import fyiconfig.AllConfigListener;
import fyiconfig.Confirmation;
import fyiconfig.FyiBounds;
import fyiconfig.FyiType;

import atws.shared.persistent.PersistentSettings;

import app.notifications.AnalyticsTracker;

import atws.activity.base.ActivityCallbacks;

import atws.shared.activity.base.ActionHelper;
import atws.shared.app.BaseClient;
import atws.shared.app.StartupManager;
import atws.shared.gcm.GcmAvailability;
import atws.shared.persistent.PersistentState;
import atws.shared.persistent.UserPersistentStorage;

import control.FeatureFlags;
import control.ControlRegistry;

import feature.fyi.lib.model.FyiItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import utils.CodecUtils;
import utils.FeaturesHelper;
import utils.Logger;

/**
 * Handles FYI settings subscription logic
 * Manages configuration data fetching, processing, and UI updates
 */
public class FyiSettingsLogic {
    /**
     * Maps an FYI type code to the persistent setting that, when enabled, moves that type to the
     * front in applyFilter; with the single entry present, only code "TP" is affected.
     */
    @SuppressWarnings("unchecked")
    public static final Map<String, String> subscriptionKeys = MapUtils.singletonMap("TP", "TRADE_PUSH_SETTING");

    /**
     * The host posts runnables to the UI thread, reports whether the screen is active, exposes the
     * current activity callbacks and owns the two action slots dismissed through removeHandler.
     */
    public final ActionHelper host;
    /**
     * Started by subscribe; dismissed once an active-configuration result has been handled, or by
     * unsubscribe.
     */
    public final ActionHelper.ActionSlot primaryHandler;
    /**
     * Started by saveFyiConfig for each save request it begins; dismissed by FyiSaveCallback, by
     * the push-settings callback on completion, or by unsubscribe.
     */
    public final ActionHelper.ActionSlot secondaryHandler;
    /**
     * Edited model shown in the sheet. It is created by the first active-configuration result that
     * finds an active sheet and re-initialised on later ones; saveFyiConfig reads it.
     */
    public FyiConfigurationData configData;

    /**
     * Filtered active configurations, set on the UI thread; while it is non-null, further
     * active-configuration results are not applied.
     */
    public List activeList;
    /**
     * Filtered list of all configurations, stored by allConfigListener before the active
     * configurations are requested.
     */
    public List allConfigs;

    public FyiSettingsLogic(ActionHelper host) {
        this.host = host;
        primaryHandler = host.new ActionSlot();
        secondaryHandler = host.new ActionSlot();
    }

    /**
     * Counterpart of subscribe. After this call the GCM listener no longer posts to the sheet, and
     * both action slots are dismissed.
     */
    public void unsubscribe() {
        Logger.log("FyiSettingsSubscriptionLogic.unsubscribe()");
        // stop listening for GCM availability changes
        ConfigFlags.removeListener(gcmListener);
        removeHandler(primaryHandler);
        removeHandler(secondaryHandler);
    }

    public void postToUi(Runnable runnable) {
        host.post(runnable);
    }

    public void removeHandler(ActionHelper.ActionBase actionState) {
        host.dismiss(actionState);
    }

    /**
     * Submit changes in FYI Subscription configuration
     */
    public void saveFyiConfig() {
        Logger.log("FYIConfigurationData.saveFyiConfig()");
        // Nothing has been loaded yet, so there is nothing to save.
        if (configData == null) {
            return;
        }
        FeaturesHelper helper = FeaturesHelper.instance();
        // When trade push is enabled, the first "TP" item of the data's list, if any, resets the
        // "TRADE_PUSH_SETTING" intro state. This runs before the change check, so it happens even
        // when nothing is saved.
        if (helper.isTradePushEnabled()) {
            ((List<Confirmation>) FyiConfigurationData.getActiveList(configData)).stream().filter(FyiSettingsLogic::isTradePush).findFirst().ifPresent(FyiSettingsLogic::resetTradePushSetting);
        }
        // The two flags are independent: with only pushChanged set, the configuration save is
        // skipped; with both set, the secondary slot is started once per request.
        if (!configData.isChanged() && !configData.isPushChanged()) {
            return;
        }

        // save FYI configuration
        if (configData.isChanged()) {
            Logger.log(" data was changed by user. start save...");
            // The slot is started before the task is scheduled; the FyiSaveCallback created in
            // saveConfigInBackground dismisses it.
            secondaryHandler.start();
            StartupManager instance = StartupManager.instance();
            if (instance != null) {
                // saveConfigInBackground reads configData when it runs, not when it is scheduled,
                // so configData must still be set at that point.
                instance.execute(this::saveConfigInBackground);
            } else {
                Logger.logWarning("FYIConfigurationData.saveFyiConfig() AWorker.instance() is null!");
            }
        }

        // save push notifications status
        if (configData.isPushChanged()) {
            Logger.log(" push notifications status was changed by user. start save...");
            PersistentState storageApi = UserPersistentStorage.getStorageApi();
            if (storageApi != null) {
                secondaryHandler.start();
                // The values sent are read from persistent storage at save time; none of them come
                // from configData.
                boolean subscribed = storageApi.isPushNotificationsEnabled();
                String account = storageApi.getAccountAlias();
                AnalyticsTracker fyiAutomator = BaseClient.getInstance().getFyiRegistration();
                if (fyiAutomator != null) {
                    // Only completion dismisses the secondary slot here; an error is just logged.
                    fyiAutomator.savePushSettings(account, subscribed, new RequestCallback() {
                        @Override
                        public void onError(String errorMessage) {
                            Logger.logError(errorMessage);
                        }

                        @Override
                        public void onComplete(int errorCode) {
                            removeHandler(secondaryHandler);
                        }
                    });
                }
            } else {
                Logger.logError("Push notifications settings were not changed. UserPersistentStorage.instance()=null");
            }
        }
    }

    /**
     * Receives the active configurations that allConfigListener requested. Completion does nothing
     * and errors are only logged; results go on to onActiveConfigLoaded.
     */
    public final ActiveConfigListener configListener = new ActiveConfigListener() {
        @Override
        public void onComplete(int errorCode) {
            // default no op
        }

        @Override
        public void onError(String errorMessage) {
            Logger.logError(errorMessage);
        }

        @Override
        public void onConfigurations(int marketDepthType, List newList) {
            Logger.log("FyiSettingsSubscriptionLogic.gotActiveConfiguration()");

            // Calls syncConfigurations in both directions, first all configurations against the
            // new list and then the reverse, before the new list is filtered.
            AnalyticsTracker.syncConfigurations(getAllConfigs(FyiSettingsLogic.this), newList);
            AnalyticsTracker.syncConfigurations(newList, getAllConfigs(FyiSettingsLogic.this));

            onActiveConfigLoaded(newList);
        }
    };

    /**
     * Applies the first active-configuration result on the UI thread. If activeList is already
     * set, the result is dropped and only the primary slot is dismissed.
     */
    public void onActiveConfigLoaded(List newList) {
        if (activeList == null) {
            postToUi(new Runnable() {
                @Override
                public void run() {
                    try {
                        // activeList is set even when no active sheet is found, so a later result
                        // will not rebuild the data.
                        setActiveList(FyiSettingsLogic.this, filterConfigs(FyiSettingsLogic.this, newList));
                        FyiSettingsHost fyiSettingsSheet = findFyiSheet();
                        if (fyiSettingsSheet != null && getHost(FyiSettingsLogic.this).isActive()) {
                            // Both calls pass allConfigs first and activeList second. init
                            // therefore builds one section per item of all configurations and
                            // pairs it, by type code, with an entry of the active list.
                            if (getConfigData(FyiSettingsLogic.this) == null) {
                                setConfigData(FyiSettingsLogic.this, new FyiConfigurationData(getAllConfigs(FyiSettingsLogic.this), getActiveList(FyiSettingsLogic.this)));
                            } else {
                                // Re-initialising clears both change flags but keeps the sections
                                // already built for known type codes.
                                getConfigData(FyiSettingsLogic.this).init(getAllConfigs(FyiSettingsLogic.this), getActiveList(FyiSettingsLogic.this));
                            }
                            fyiSettingsSheet.showData(getConfigData(FyiSettingsLogic.this));
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    } finally {
                        // The finally block dismisses the primary slot even when building the data
                        // throws or no active sheet is found.
                        removeHandler(getPrimaryHandler(FyiSettingsLogic.this));
                    }
                }
            });
        } else {
            removeHandler(primaryHandler);
        }
    }

    /**
     * First step of loading: stores the filtered full list, then asks for the active
     * configurations so configListener can pair the two. Without a registration, configListener is
     * never called.
     */
    public final AllConfigListener allConfigListener = new AllConfigListener() {
        @Override
        public void onError(String errorMessage) {
            Logger.logError(errorMessage);
        }

        @Override
        public void onComplete(int errorCode) {
            // default no op
        }

        @Override
        public void onConfigurations(int marketDepthType, List newList) {
            Logger.log("FyiSettingsSubscriptionLogic.gotAllConfiguration()");
            setAllConfigs(FyiSettingsLogic.this, filterConfigs(FyiSettingsLogic.this, newList));
            AnalyticsTracker fyiRegistration = BaseClient.getInstance().getFyiRegistration();
            if (fyiRegistration != null) {
                fyiRegistration.requestActiveConfigurations(getConfigListener(FyiSettingsLogic.this));
            }
        }
    };

    /**
     * Returns the host's current activity callbacks only when they implement FyiSettingsHost;
     * otherwise returns null.
     */
    public FyiSettingsHost findFyiSheet() {
        ActivityCallbacks fyiSettingsSheet = host.getActivityCallbacks();
        FyiSettingsHost sheet = fyiSettingsSheet instanceof FyiSettingsHost ? (FyiSettingsHost) fyiSettingsSheet : null;
        return sheet;
    }

    /**
     * The sheet and host activity are checked on the calling thread. The change is then posted to
     * the UI thread with the sheet found at that moment.
     */
    public final GcmListener gcmListener = new GcmListener() {
        @Override
        public void onChanged(GcmAvailability gcmAvailability) {
            FyiSettingsHost sheet = findFyiSheet();
            if (sheet != null && host.isActive()) {
                postToUi(new Runnable() {
                    @Override
                    public void run() {
                        sheet.onGcmAvailabilityChanged(gcmAvailability);
                    }
                });
            }
        }
    };


    /**
     * Pair with unsubscribe. Starts the primary slot, registers the GCM listener and begins the
     * two-step configuration request.
     */
    public void subscribe() {
        Logger.log("FyiSettingsSubscriptionLogic.subscribe()");
        primaryHandler.start();
        // listen for GCM availability changes
        ConfigFlags.addListener(gcmListener);
        // request all FYI configurations
        AnalyticsTracker fyi = BaseClient.getInstance().getFyiRegistration();
        if (fyi != null) {
            fyi.requestAllConfigurations(allConfigListener);
        }
    }

    /**
     * Drops "TP" items unless the TRADE_PUSH flag check passes. Then, if the setting tied to a
     * code in subscriptionKeys is enabled, items with that code move to the front. Stream sorting
     * keeps the original order among equal items: codes [A, TP, B] with "TRADE_PUSH_SETTING"
     * enabled give [TP, A, B]; with it disabled, the order stays [A, TP, B].
     */
    public final List applyFilter(List sourceList) {
        boolean flag = ControlRegistry.getInstance().getSubscriptionRegistryInstance().isEnabled();

        Stream<Confirmation> stream;
        if (FeatureFlags.TRADE_PUSH.isEnabled(!flag)) {
            stream = sourceList.stream();
        } else {
            stream = ((List<Confirmation>) sourceList).stream().filter(s -> isNotTradePush(s));
        }

        List<String> filteredTypes = subscriptionKeys.entrySet().stream()
                .filter(FyiSettingsLogic::isTypeEnabled)
                .map(Map.Entry::getKey)
                .collect(Collectors.toList());

        List list;
        if (filteredTypes.isEmpty()) {
            list = stream.collect(Collectors.toList());
        } else {
            list = stream.sorted((first, second) -> compareByActive(filteredTypes, first, second))
                    .collect(Collectors.toList());
        }

        return list;
    }

    public static boolean isNotTradePush(Confirmation selection) {
        return !StringUtils.equals(selection.getType().getCode(), "TP");
    }

    /**
     * Looks up the setting named by the entry's value, for example "TRADE_PUSH_SETTING" for key
     * "TP".
     */
    public static boolean isTypeEnabled(Map.Entry entry) {
        return PersistentSettings.isEnabled((String) entry.getValue());
    }

    /**
     * Returns -1 when only the first code is in filteredTypes, 1 when only the second is, and 0
     * when both or neither are. The sort therefore only separates listed codes from unlisted ones.
     */
    public static int compareByActive(List filteredTypes, Confirmation first, Confirmation second) {
        boolean isFirstActive = filteredTypes.contains(first.getType().getCode());
        boolean isSecondActive = filteredTypes.contains(second.getType().getCode());
        int result;
        if ((!isFirstActive || !isSecondActive) && (isFirstActive || isSecondActive)) {
            result = isFirstActive ? -1 : 1;
        } else {
            result = 0;
        }
        return result;
    }

    public static boolean isTradePush(Confirmation item) {
        return "TP".equals(item.getType().getCode());
    }

    public static void resetTradePushSetting(Confirmation item) {
        BaseClient.getInstance().getIntroState().reset("TRADE_PUSH_SETTING");
    }

    /**
     * When no FYI registration is available, nothing is sent and the callback is not called.
     */
    public static void pushSettings(List configs, RequestCallback callback) {
        AnalyticsTracker fyiAutomator = BaseClient.getInstance().getFyiRegistration();
        if (fyiAutomator != null) {
            fyiAutomator.saveConfigurations(configs, callback);
        }
    }

    public FyiConfigurationData getConfigData() {
        return configData;
    }

    /**
     * Runs on the StartupManager worker. Builds the list from configData's sections and sends it
     * with a FyiSaveCallback, which dismisses the secondary slot when done.
     */
    public final void saveConfigInBackground() {
        Logger.log("FYIConfigurationData.saveFyiConfig().run()");
        pushSettings(configData.buildActiveList(), new FyiSaveCallback(this));
    }

    /**
     * Editable numeric range of one bound type. The bounds, step and decimals are fixed from the
     * saved bound; currentMin and currentMax hold the user's values.
     */
    public static class FyiPropertyData {
        public final FyiType type;

        public final float boundMin;
        public final float boundMax;
        public final float step;
        public final int decimals;
        public float currentMin;
        public float currentMax;

        public FyiPropertyData(FyiType type, float boundMin, float boundMax, float step, int decimals, float currentMin, float currentMax) {
            this.type = type;
            this.boundMin = boundMin;
            this.boundMax = boundMax;
            this.step = step;
            this.decimals = decimals;
            this.currentMin = currentMin;
            this.currentMax = currentMax;
        }

        public float getCurrentMax() {
            return currentMax;
        }

        public void setCurrentMax(float val) {
            currentMax = val;
        }

        public float getCurrentMin() {
            return currentMin;
        }

        public void setCurrentMin(float val) {
            currentMin = val;
        }

        /**
         * Only the current values go into the result; the fixed bounds, step and decimals are not
         * sent back.
         */
        public FyiBounds buildActiveConfiguration() {
            Logger.log("  FyiSettingsSubscriptionLogic.FYIPropertyData.buildActiveConfiguration(type.code=" + type.getCode() + ") min=" + currentMin + "; max=" + currentMax);
            return new FyiBounds(currentMin, currentMax);
        }

        public int getDecimals() {
            return decimals;
        }

        public float getBoundMax() {
            return boundMax;
        }

        public float getBoundMin() {
            return boundMin;
        }

        public float getStep() {
            return step;
        }

        public FyiType getType() {
            return type;
        }
    }

    /**
     * One notification type in the editable model, built from two Confirmation objects. The type
     * and bound ranges come from saved; the name, availability, switch state and current values
     * come from remote.
     */
    public static class FyiSectionData {
        public final FyiItem type;
        public final boolean available;
        public final Map properties = new HashMap();
        public final String sectionName;
        public final boolean enabled;
        public boolean on = false;

        public FyiSectionData(Confirmation saved, Confirmation remote) {
            type = saved.getType();
            available = remote.isAvailable();
            sectionName = remote.getName();
            // A row counts as enabled when it has a name or remote reports it enabled. A row that
            // is not enabled is forced on, and isNoteVisible returns true for it.
            enabled = !StringUtils.isEmpty(sectionName) || remote.isEnabled();
            on = !enabled || remote.isOn();

            // Each bound of saved becomes a FyiPropertyData keyed by its type code; if a code
            // repeats, the first entry is kept.
            Map<FyiType, FyiBounds> bounds = saved.getBounds();
            Iterator boundsIter = bounds.entrySet().iterator();
            while (boundsIter.hasNext()) {
                Map.Entry boundEntry = (Map.Entry) boundsIter.next();
                FyiType boundType = (FyiType) boundEntry.getKey();
                FyiBounds bound = (FyiBounds) boundEntry.getValue();

                String code = boundType.getCode();
                if (!properties.containsKey(code)) {
                    String input = bound.encode();
                    // The encoded bound must split on "|" into at least min, max and step; a
                    // shorter string is logged and skipped.
                    List list = CodecUtils.split(input, "|");
                    if (list.size() >= 3) {
                        float propMin;
                        float propMax;
                        float propStep;
                        {
                            String min = (String) list.get(0);
                            String max = (String) list.get(1);
                            String step = (String) list.get(2);

                            try {
                                propMin = Float.parseFloat(min);
                                propMax = Float.parseFloat(max);
                                propStep = Float.parseFloat(step);
                            } catch (NumberFormatException e) {
                                Logger.logError("min|max|step parse error for input: " + input);
                                // continue skips only this bound; the remaining bound types are
                                // still processed.
                                continue;
                            }

                            // Decimals are the digits after '.' in the step text: "0.25" has '.'
                            // at index 1, giving 4 - 1 - 1 = 2; "5" gives 0.
                            int decimals = 0;
                            {
                                int commaIndex = step.indexOf('.');
                                if (commaIndex != -1) {
                                    decimals = step.length() - commaIndex - 1;
                                }
                            }

                            // Current values stay 0 when remote has no bound with this code or its
                            // encoding has fewer than two parts. If min parses and max does not,
                            // min keeps its parsed value and max stays 0.
                            float currentMin = 0;
                            float currentMax = 0;
                            {
                                FyiBounds foundRemoteBounds = findBounds(remote, code);
                                if (foundRemoteBounds != null) {
                                    String boundDataString = foundRemoteBounds.encode();
                                    List boundDataList = CodecUtils.split(boundDataString, "|");
                                    if (boundDataList.size() >= 2) {
                                        String boundDataMin = (String) boundDataList.get(0);
                                        String boundDataMax = (String) boundDataList.get(1);

                                        try {
                                            currentMin = Float.parseFloat(boundDataMin);
                                            currentMax = Float.parseFloat(boundDataMax);
                                        } catch (NumberFormatException e) {
                                            Logger.logError("min|max parse error for input: " + boundDataString);
                                        }
                                    }
                                }
                            }

                            properties.put(code, new FyiPropertyData(boundType, propMin, propMax, propStep, decimals, currentMin, currentMax));
                        }
                    } else {
                        Logger.logError("invalid format of FYIPropertyBounds.encode(), expected min|max|step: " + input);
                    }
                }
            }
        }

        /**
         * Scans remote's bounds in order by type code and returns the first match, or null if none
         * matches.
         */
        public static FyiBounds findBounds(Confirmation remote, String code) {
            Set<Map.Entry<FyiType, FyiBounds>> entrySet = remote.getBounds().entrySet();
            FyiBounds result = null;
            for (Map.Entry<FyiType, FyiBounds> each : entrySet) {
                if (each.getKey().getCode().equals(code)) {
                    result = each.getValue();
                    break;
                }
            }
            return result;
        }

        /**
         * Builds a Confirmation from the type, availability and on state, then puts each
         * property's current range into the map returned by its getBounds.
         */
        public Confirmation buildActiveConfiguration() {
            Logger.log(" FyiSettingsSubscriptionLogic.FYISectionData.buildActiveConfiguration(type.code=" + type.getCode() + ") m_isOn=" + on);
            Confirmation result = new Confirmation(type, available);
            result.setOn(on);
            Map data = result.getBounds();
            // build list of updated data
            Collection propertyCollection = properties.values();
            Iterator propertyIter = propertyCollection.iterator();
            while (propertyIter.hasNext()) {
                FyiPropertyData pr = (FyiPropertyData) propertyIter.next();
                data.put(pr.getType(), pr.buildActiveConfiguration());
            }
            return result;
        }

        public boolean isOn() {
            return on;
        }

        public void setOn(boolean val) {
            on = val;
        }

        /** The row's note (the notification can't be switched off) shows. */
        public boolean isNoteVisible() {
            return !enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }

        /**
         * True only for the "TP" type, while trade push is enabled and the "TRADE_PUSH_SETTING"
         * setting is on.
         */
        public boolean isTradePushActive() {
            String code = type.getCode();
            code.hashCode();
            return code.equals("TP") && FeaturesHelper.instance().isTradePushEnabled() && PersistentSettings.isEnabled("TRADE_PUSH_SETTING");
        }

        public FyiPropertyData getProperty(String typeCode) {
            return (FyiPropertyData) properties.get(typeCode);
        }

        public String getSectionName() {
            return sectionName;
        }
    }

    /**
     * Editable model handed to the sheet: sections keyed by type code, the list it was initialised
     * from, and two flags set through markChanged and markPushChanged. The flags decide what
     * saveFyiConfig sends.
     */
    public static class FyiConfigurationData {
        public final Map sections = new HashMap();
        public List activeList;
        public boolean changed;
        public boolean pushChanged;

        /**
         * The constructor only calls init, so its parameters have the same roles as init's.
         */
        public FyiConfigurationData(List activeList, List allConfig) {
            init(activeList, allConfig);
        }

        public void markChanged() {
            changed = true;
        }

        public boolean isChanged() {
            return changed;
        }

        public boolean isPushChanged() {
            return pushChanged;
        }

        public void markPushChanged() {
            pushChanged = true;
        }

        public FyiSectionData getSection(String typeCode) {
            return (FyiSectionData) sections.get(typeCode);
        }

        public List getBaseList() {
            return activeList;
        }

        /**
         * Walks newList and creates a section for each type code not yet present, pairing the item
         * with the allConfig entry of the same code. Items with no match are logged and get no
         * section. Existing sections are kept unchanged, and both change flags are cleared.
         */
        public void init(List newList, List allConfig) {
            Logger.log("FYIConfigurationData.init()");

            changed = false;
            pushChanged = false;
            activeList = newList;

            Iterator newListIterator = newList.iterator();
            while (newListIterator.hasNext()) {
                Confirmation newListItem = (Confirmation) newListIterator.next();
                String key = newListItem.getType().getCode();
                if (!sections.containsKey(key)) {
                    Confirmation fyiType = AnalyticsTracker.getConfigByTypeCode(allConfig, key);
                    if (fyiType != null) {
                        sections.put(key, new FyiSectionData(newListItem, fyiType));
                    } else {
                        Logger.logWarning("FYIConfigurationData.init() FYIManager.getConfigByTypeCode() for " + key + " is null!");
                    }
                }
            }
        }

        /**
         * Static read of activeList, used by saveFyiConfig to look for the "TP" item.
         */
        public static List getActiveList(FyiConfigurationData fyiConfigurationData) {
            return fyiConfigurationData.activeList;
        }

        /**
         * Builds one Confirmation per section, in HashMap iteration order, which is unspecified.
         * Types whose item had no match in init are absent.
         */
        public List buildActiveList() {
            Logger.log("FyiSettingsSubscriptionLogic.FYIConfigurationData.buildActiveList()");
            List result = new ArrayList();
            Iterator sectionIter = sections.values().iterator();
            while (sectionIter.hasNext()) {
                FyiSectionData section = (FyiSectionData) sectionIter.next();
                Confirmation cfg = section.buildActiveConfiguration();
                result.add(cfg);
            }
            return result;
        }

    }

    /**
     * The static accessors below let the anonymous listeners and the posted runnable reach this
     * instance's fields through FyiSettingsLogic.this.
     */
    public static ActiveConfigListener getConfigListener(FyiSettingsLogic fyiSettingsLogic) {
        return fyiSettingsLogic.configListener;
    }

    public static List getAllConfigs(FyiSettingsLogic fyiSettingsLogic) {
        return fyiSettingsLogic.allConfigs;
    }

    public static ActionHelper getHost(FyiSettingsLogic fyiSettingsLogic) {
        return fyiSettingsLogic.host;
    }

    public static ActionHelper.ActionSlot getSecondaryHandler(FyiSettingsLogic fyiSettingsLogic) {
        return fyiSettingsLogic.secondaryHandler;
    }

    public static void setAllConfigs(FyiSettingsLogic fyiSettingsLogic, List value) {
        fyiSettingsLogic.allConfigs = value;
    }

    public static FyiConfigurationData getConfigData(FyiSettingsLogic fyiSettingsLogic) {
        return fyiSettingsLogic.configData;
    }

    public static void setConfigData(FyiSettingsLogic fyiSettingsLogic, FyiConfigurationData value) {
        fyiSettingsLogic.configData = value;
    }

    public static List getActiveList(FyiSettingsLogic fyiSettingsLogic) {
        return fyiSettingsLogic.activeList;
    }

    public static void setActiveList(FyiSettingsLogic fyiSettingsLogic, List value) {
        fyiSettingsLogic.activeList = value;
    }

    public static List filterConfigs(FyiSettingsLogic fyiSettingsLogic, List configs) {
        return fyiSettingsLogic.applyFilter(configs);
    }

    public static ActionHelper.ActionSlot getPrimaryHandler(FyiSettingsLogic fyiSettingsLogic) {
        return fyiSettingsLogic.primaryHandler;
    }
}

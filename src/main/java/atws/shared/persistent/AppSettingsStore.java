package atws.shared.persistent;

import atws.shared.app.RequestRegistry;
import atws.shared.ui.PricePanelLayout;

import java.util.List;
import java.util.Map;

/**
 * Key-value application settings built on PersistentStore. This interface only declares the
 * operations; what saveFeatureIntro, commitChanges and flush each persist rests with the
 * implementation.
 */
public interface AppSettingsStore extends PersistentStore {

    void saveFeatureIntro();

    boolean containsKey(String settingId);

    void putStringWithFlag(String key, String value, boolean replaceExisting);

    boolean hasValue(String key, String expectedValue);

    void putString(String key, String value);

    void clearAll();

    DataAvailabilityEntry getEntry(String key, String value);

    void commitChanges();

    String getActiveProfile();

    void setVersion(int version);

    PricePanelLayout.PricePanelState getLayoutMode();

    void setLayoutMode(PricePanelLayout.PricePanelState mode);

    SecureStorage getSortOrder();

    void loadAll(Map settings);

    void resetDefaults();

    void reloadItems();

    boolean isEnabled(String key);

    int getCount();

    void deleteItem(String id);

    PrefixedStorage getSharedSettings();

    PrefixedStorage getBackupSettings();

    void setLastUser(String user);

    void registerRequest(long id, String name, RequestRegistry.Request request);

    ConmanSslStore.Entry getEntryById(String id);

    void flush();

    List getItems();

    void clearItems();

    String getString(String key);

    BasePersistentStorage getStorage();

    Map getMiscUrlMap();

    void saveLayouts();

    String getTimeZone();

    void setTimeZone(String timeZone);

    void clearResetQuotes();

    boolean hasRoUser();

    boolean isDisabled();

    PrefixedStorage getStSettings();

    /** A dialog whose "don't show again" box was checked is suppressed, under its dialog id. */
    default boolean isDialogSuppressed(String dialogId) {
        return hasValue("suppressed_dialog." + dialogId, "true");
    }

    default void setDialogSuppressed(String dialogId, boolean suppressed) {
        putString("suppressed_dialog." + dialogId, String.valueOf(suppressed));
    }

    /** A banner that was closed for good (its key saved) isn't shown again. */
    default boolean isBannerKeySaved(String key) {
        return hasValue("closed_banner." + key, "true");
    }

    default void saveBannerKey(String key) {
        putString("closed_banner." + key, "true");
    }
}

package atws.shared.persistent;

import atws.shared.app.AppRequests;
import atws.shared.ui.UiLayouts;

import java.util.Map;

/**
 * Key-value application settings built on PersistentStore. This interface only declares the
 * operations; what saveChanges, commitChanges and flush each persist rests with the
 * implementation.
 */
public interface AppSettingsStore extends PersistentStore {

    void saveChanges();

    boolean containsKey(String settingId);

    SettingsGroup getSettings();

    String getStringValue(String key);

    void putStringWithFlag(String key, String value, boolean replaceExisting);

    boolean hasValue(String key, String expectedValue);

    void putString(String key, String value);

    void clearAll();

    StoredEntry getEntry(String key, String value);

    void commitChanges();

    String getActiveProfile();

    void setVersion(int version);

    UiLayouts.LayoutMode getLayoutMode();

    void setLayoutMode(UiLayouts.LayoutMode mode);

    ColumnSpec getSortOrder();

    void loadAll(Map settings);

    void removeKey(String key);

    void resetDefaults();

    void reloadItems();

    boolean isEnabled(String key);

    int getCount();

    boolean isInitialized();

    void deleteItem(String id);

    SettingsGroup getSharedSettings();

    String getLastUser();

    SettingsGroup getBackupSettings();

    void setLastUser(String user);

    void registerRequest(long id, String name, AppRequests.Callback callback);

    Map getAllEntries();

    EntryTable.Entry getEntryById(String id);

    void flush();
}

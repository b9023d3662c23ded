package config;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import atws.shared.app.MiscUrlsApi;
import atws.shared.persistent.PersistentSettings;
import atws.shared.persistent.SharedPersistentStorage;

import urls.MiscUrlStore;
import utils.Logger;

/**
 * Loads the configuration that the server side gives the application at start: the map of
 * miscellaneous URLs (log upload, help pages ...), fetched at most once a day and kept in the
 * shared storage.
 */
public class ConfigLoader {

    private static final long REFRESH_MILLIS = TimeUnit.DAYS.toMillis(1);

    public static void load() {
        long age = System.currentTimeMillis() - PersistentSettings.instance.getMiscUrlsUpdateTime();
        if (age < REFRESH_MILLIS && PersistentSettings.instance.isMiscUrlsRestSync()) {
            return;
        }
        MiscUrlsApi.fetchMiscUrls(new MiscUrlStore.Listener() {
            @Override
            public void onUrlsLoaded(Map<String, String> urls) {
                SharedPersistentStorage storage = SharedPersistentStorage.instance();
                if (storage != null) {
                    storage.loadAll(urls);
                }
            }

            @Override
            public void onSuccess() {
                Logger.log("ConfigLoader: misc urls loaded", true);
            }

            @Override
            public void onFailure() {
                Logger.log("ConfigLoader: misc urls not loaded, the stored ones stay", true);
            }
        });
    }
}

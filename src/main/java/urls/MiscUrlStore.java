package urls;

import java.util.Map;

/**
 * The miscellaneous URLs that the server side gives the application (MiscUrlsApi fetches them).
 */
public interface MiscUrlStore {

    /** Told how a fetch of the URLs went: the map first, then success; or failure. */
    interface Listener {
        void onUrlsLoaded(Map<String, String> urls);

        void onSuccess();

        void onFailure();
    }
}

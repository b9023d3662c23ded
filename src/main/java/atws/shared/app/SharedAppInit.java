package atws.shared.app;

import atws.shared.persistent.SharedPersistentStorage;

/**
 * The shared layer's part of the platform's start: the storage shared by all users of the device
 * opens (and the settings with it).
 */
public class SharedAppInit {

    public static void init() {
        if (SharedPersistentStorage.instance() == null) {
            SharedPersistentStorage.setInstance(new SharedPersistentStorage(BaseApp.instance()) { });
        }
    }
}

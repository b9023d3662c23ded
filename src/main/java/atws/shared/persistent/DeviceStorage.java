package atws.shared.persistent;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import utils.Logger;

/**
 * The id of this device, kept where backups don't reach. The settings (which a backup can carry to
 * another device) remember the id they were written on: when they come from another device, the
 * settings say so (UUID_CHANGED), and the second-factor app must be set up again.
 */
public class DeviceStorage {

    private static final String DEVICE_UUID = "DEVICE_UUID";

    public static void init(Context context) {
        File file = new File(context.getNoBackupFilesDir(), "device_id");
        String id;
        try {
            id = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim() : "";
            if (id.isEmpty()) {
                id = UUID.randomUUID().toString();
                Files.write(file.toPath(), id.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            Logger.error("DeviceStorage: device id not kept: " + e, e);
            return;
        }
        PersistentSettings settings = PersistentSettings.instance;
        String known = settings.getString(DEVICE_UUID);
        if (known != null && !known.equals(id)) {
            Logger.warning("DeviceStorage: the settings were written on another device");
            settings.setUuidChanged(true);
        }
        settings.putString(DEVICE_UUID, id);
    }
}

package gcm;

import atws.shared.gcm.GcmAvailability;

/** Told when the device's push notification availability changed (config.ConfigFlags). */
public interface GcmListener {
    void onChanged(GcmAvailability gcmAvailability);
}

package atws.shared.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import utils.Logger;

/**
 * Follows the device's network (the platform registers it for CONNECTIVITY_ACTION): whether a
 * network is up now, for the client's online state.
 */
public class NetworkStateReciever extends BroadcastReceiver {

    private static volatile boolean s_networkAvailable = true;

    public static boolean isNetworkAvailable() {
        return s_networkAvailable;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        boolean available = info != null && info.isConnected();
        if (available != s_networkAvailable) {
            Logger.log("Network " + (available ? "available" : "lost"), true);
        }
        s_networkAvailable = available;
    }
}

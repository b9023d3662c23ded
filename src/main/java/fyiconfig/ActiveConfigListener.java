package fyiconfig;

import java.util.List;

import requests.RequestCallback;

/**
 * Hears the user's notification settings (Confirmation, one per kind) as the service holds them.
 */
public interface ActiveConfigListener extends RequestCallback {
    void onConfigurations(int marketDepthType, List configurations);
}

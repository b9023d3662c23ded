package fyiconfig;

import java.util.List;

import requests.RequestCallback;

/**
 * Hears every kind of notification the service offers (Confirmation, one per kind), with the bounds
 * of their settings.
 */
public interface AllConfigListener extends RequestCallback {
    void onConfigurations(int marketDepthType, List configurations);
}

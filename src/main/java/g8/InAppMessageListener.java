package g8;

import C7.InAppMessage;

/** Receives the in-app message events while a screen is in front. */
public interface InAppMessageListener {
    void onEventReceived(InAppMessage message);
}

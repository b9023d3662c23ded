package bulletin;

import atws.shared.bulletin.BulletinsMessageHandler;

/** A screen that shows bulletins and the notification badges as they arrive. */
public interface BulletinListener {

    /** Shows the bulletin when this screen may show it now. */
    void showMessageIfAllowed(BulletinMessage message);

    /** A bulletin arrived for this screen. */
    void onMessage(BulletinMessage message);

    void onBulletinsChanged(BulletinsMessageHandler bulletinsMessageHandler);

    void onNotificationsChanged();
}

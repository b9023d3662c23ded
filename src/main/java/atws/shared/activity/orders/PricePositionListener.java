package atws.shared.activity.orders;

/**
 * Told where the order's price stands on screen (a y position in pixels), so that the ticket
 * can line up with it; OrderEditActivity passes it on to its ticket.
 */
public interface PricePositionListener {
    void onPricePosition(double yPos);
}

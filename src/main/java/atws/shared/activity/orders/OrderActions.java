package atws.shared.activity.orders;

/**
 * What an order screen's subscription does for the screen's own buttons: cancel, close, the
 * error of its order, and whether it only previews. It takes part in entering the order, as the
 * OrderEntryBuilder's interaction listener.
 */
public interface OrderActions extends OrderInteractionListener {

    void onCancel();

    void onClose();

    void onError(String message);

    boolean isPreviewMode();
}

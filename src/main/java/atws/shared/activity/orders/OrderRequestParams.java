package atws.shared.activity.orders;

/**
 * What an order screen builds its order request from (OrderActivityCallbacks.createRequest); each
 * screen reads the values it needs from its own params.
 */
public interface OrderRequestParams {
}

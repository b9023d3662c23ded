package atws.shared.activity.orders;

/**
 * How an order screen builds the order request it is asked for (OrderActivityCallbacks
 * .createOrderRequest): a preview (what-if) or the order itself, with its form's values checked
 * first, with its attached orders, and position-aware (open orders exist and no preview is
 * possible, OrderRequest.setFlag).
 */
public class OrderRequestOptions implements OrderDataProvider {
    private final boolean m_preview;
    private final boolean m_validate;
    private final boolean m_withAttachedOrders;
    private final boolean m_positionAware;

    public OrderRequestOptions(boolean preview, boolean validate, boolean withAttachedOrders, boolean positionAware) {
        m_preview = preview;
        m_validate = validate;
        m_withAttachedOrders = withAttachedOrders;
        m_positionAware = positionAware;
    }

    public boolean isPreview() {
        return m_preview;
    }

    public boolean isValidate() {
        return m_validate;
    }

    public boolean isWithAttachedOrders() {
        return m_withAttachedOrders;
    }

    public boolean isPositionAware() {
        return m_positionAware;
    }
}

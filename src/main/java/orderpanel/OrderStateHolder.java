package orderpanel;

import orders.OrderTypeToken;

/**
 * The book trader order entry's order as the user set it: size, type, prices, side, the panel's
 * mode (simple or preview) and auto price, and the order placed from it that has no answer yet.
 */
public class OrderStateHolder {
    private int m_quantity;
    private double m_price = Double.NaN;
    private double m_auxPrice;
    private double m_trailingAmount;
    private String m_orderType = OrderTypeToken.DEFAULT.getCode();
    private boolean m_previewMode;
    private boolean m_autoPrice;
    private char m_side;
    private String m_pendingLocalId;

    public OrderStateHolder(char side) {
        m_side = side;
    }

    /** Forgets the order placed from this state (its screen is gone); the settings stay. */
    public static void clearState(OrderStateHolder state) {
        if (state != null) {
            state.m_pendingLocalId = null;
        }
    }

    public int getQuantity() { return m_quantity; }
    public void setQuantity(Integer quantity) { m_quantity = quantity != null ? quantity : 0; }
    public double getPrice() { return m_price; }
    public void setPrice(Double price) { m_price = price != null ? price : Double.NaN; }
    public double getAuxPrice() { return m_auxPrice; }
    public void setAuxPrice(Double auxPrice) { m_auxPrice = auxPrice != null ? auxPrice : 0; }
    public double getTrailingAmount() { return m_trailingAmount; }
    public void setTrailingAmount(Double amount) { m_trailingAmount = amount != null ? amount : 0; }
    public String getOrderTypeValue() { return m_orderType; }
    public void setOrderType(String code) { m_orderType = code; }
    public boolean isPreview() { return m_previewMode; }
    public void setPreviewMode(boolean previewMode) { m_previewMode = previewMode; }
    public boolean isAutoPrice() { return m_autoPrice; }
    public void setAutoPrice(boolean autoPrice) { m_autoPrice = autoPrice; }
    public char getSide() { return m_side; }
    public void setSide(char side) { m_side = side; }
    public String getPendingLocalId() { return m_pendingLocalId; }
    public void setPendingLocalId(String localId) { m_pendingLocalId = localId; }
}

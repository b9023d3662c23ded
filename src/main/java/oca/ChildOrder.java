package oca;

import app.contract.Contract;

import atws.shared.activity.orders.OrderDataParcelable;

import contractdetails.ContractDetailsData;

import orders.Order;

/**
 * One order of a one-cancels-another group, kept on the device until the group is sent: its
 * contract, its ticket's fields and its attached profit taker and stop loss.
 */
public class ChildOrder {
    private final String m_localOrderId;
    private final Contract m_contract;
    private final ContractDetailsData m_contractDetails;
    private final ContractDetailsData m_previousContractDetails;
    private final Order m_order;
    private final OrderDataParcelable m_orderData;
    private final boolean m_readOnly;

    public ChildOrder(String localOrderId, Contract contract, ContractDetailsData contractDetails,
                      ContractDetailsData previousContractDetails, Order order, OrderDataParcelable orderData, boolean readOnly) {
        m_localOrderId = localOrderId;
        m_contract = contract;
        m_contractDetails = contractDetails;
        m_previousContractDetails = previousContractDetails;
        m_order = order;
        m_orderData = orderData;
        m_readOnly = readOnly;
    }

    public String localOrderId() {
        return m_localOrderId;
    }

    public Contract contract() {
        return m_contract;
    }

    public ContractDetailsData contractDetails() {
        return m_contractDetails;
    }

    /** The contract the order had before it was switched to another one; null when never switched. */
    public ContractDetailsData previousContractDetails() {
        return m_previousContractDetails;
    }

    public Order order() {
        return m_order;
    }

    public OrderDataParcelable orderData() {
        return m_orderData;
    }

    public String price() {
        return m_orderData == null ? null : m_orderData.limitPrice();
    }

    public String note() {
        return m_orderData == null ? null : m_orderData.get("note");
    }

    public String profitTaker() {
        return m_orderData == null ? null : m_orderData.get("profitTaker");
    }

    public String profitTakerPrice() {
        return m_orderData == null ? null : m_orderData.get("profitTakerPrice");
    }

    public String stopLoss() {
        return m_orderData == null ? null : m_orderData.get("stopLoss");
    }

    public String stopLossPrice() {
        return m_orderData == null ? null : m_orderData.get("stopLossPrice");
    }

    /** An order already working at the server: shown, but not edited or cancelled from the group. */
    public boolean isReadOnly() {
        return m_readOnly;
    }
}

package atws.activity.contractdetails;

import app.contract.ConidExchange;
import app.orders.table.BasePage;
import app.orders.table.OrdersModel;

import managers.ManagerHolder;

import orders.LiveOrderStatusFilterFlagType;

import java.util.List;

/**
 * The manager of a contract details screen's orders: the live orders of the screen's contract, in
 * the columns of its orders section, sorted newest first by the section's sort column; the done
 * orders it asks for are the table's settings. It keeps the section's key prefix and the screen's
 * model (the contract the orders belong to).
 */
public class RequestStateViewHolder extends ManagerHolder {
    private final String m_prefix;
    private final ContractDetailsModel m_model;

    public RequestStateViewHolder(BasePage page, BasePage rowsPage, ConidExchange conid, List allColumns, List columnIds, int sortColumn,
                                  LiveOrderStatusFilterFlagType tableSettings, String prefix, ContractDetailsModel model) {
        super(page, rowsPage, conid, allColumns, columnIds, sortColumn, sortColumn, OrdersModel.SORT_DESCENDING, false, tableSettings, null, null);
        m_prefix = prefix;
        m_model = model;
    }

    /** The key prefix of the section's stored table state. */
    public String getPrefix() {
        return m_prefix;
    }

    /** The screen's model: the contract whose orders these are. */
    public ContractDetailsModel getModel() {
        return m_model;
    }
}

package ordersheet;

import app.orders.table.OrderRow;

import atws.activity.contractdetails.ContractDetailsModel;
import atws.activity.contractdetails4.section.ContractDetails4SectionFragLogic;
import atws.shared.activity.base.BaseSubscription;

import contractdetails.ContractDetailsOrdersSubscription;

/**
 * The subscription of the orders section of the contract details screen: the orders of the
 * section's contract, and the order whose sheet is open (the section opens the sheet again from it
 * when it is recreated, and updates the open sheet when that order changes).
 */
public class OrderSheetHost extends ContractDetailsOrdersSubscription {
    private OrderRow m_sheetRow;

    public OrderSheetHost(BaseSubscription.SubscriptionKey key, ContractDetails4SectionFragLogic sectionLogic, ContractDetailsModel cdData) {
        super(key, sectionLogic.getRecord(), cdData);
    }

    /** The order whose sheet is open; null before a sheet was opened. */
    public OrderRow sheetRow() {
        return m_sheetRow;
    }

    public void updateSheetRow(OrderRow row) {
        m_sheetRow = row;
    }
}

/*
 * Shows a bond's data rows inside an order panel. The constructor builds a wrapper over the
 * panel's content view for the order-entry description fields, shown as values. setRecord fills
 * those rows from a record, and each onUpdate refreshes the panel state after the base update.
 */
package app.lorrevik;

import android.app.Activity;
import android.view.View;

import atws.activity.contractdetails.BondDataField;
import atws.activity.contractdetails2.BondDataWrapper;
import atws.shared.ui.OrderPanelBase;

import control.Record;

public class BondDataHolder extends OrderPanelBase {

    public BondDataWrapper bondDataWrapper;

    public BondDataHolder(Activity activity, View titleView, int containerId, int headerViewId, String headerText, boolean indented) {
        super(titleView, containerId, headerViewId, headerText, indented);
        bondDataWrapper = new BondDataWrapper(activity, getContentView(), BondDataField.ORDER_ENTRY_DESCRIPTION, BondDataWrapper.DataType.VALUE_TYPE);
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        refreshState();
    }

    public void setRecord(Record record) {
        if (bondDataWrapper != null) {
            bondDataWrapper.bindRows(record);
        }
    }
}

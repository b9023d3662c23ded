package app.orders.table;

import atws.shared.crypto.ContractClarificationUILogic;
import atws.shared.ui.table.TableRowTypes;

/**
 * The contract clarification row of an orders list (for the orders of an exchange that needs one):
 * its callback tells the list whether the clarification has a text, so that the row is shown or
 * removed.
 */
public class OrderItemRow extends OrderRow implements TableRowTypes.ClarificationRow {
    public final String label;
    public final ContractClarificationUILogic.ClarificationCallback clarification;

    public OrderItemRow(String label, ContractClarificationUILogic.ClarificationCallback clarification) {
        this.label = label;
        this.clarification = clarification;
    }

    @Override
    public boolean hasClarification() {
        return true;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public ContractClarificationUILogic.ClarificationCallback getClarification() {
        return clarification;
    }

    /** The row shows its label. */
    @Override
    public String getDisplayName() {
        return label;
    }

    @Override
    public String getKey() {
        return "clarification." + label;
    }
}

/*
 * Contract for a list of condition rows: add or clear items, update one cell, refresh.
 */
package atws.activity.orders.orderconditions;

public interface ConditionItemsController {
    void addItem(ConditionCellItem conditionCellItem);

    void clearItems();

    void updateItem(ConditionCell conditionCell);

    void refresh();
}

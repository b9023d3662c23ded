/*
 * Lists, in display order, the link keys of the expanded trade section: the constructor appends
 * eleven keys to the list inherited from MenuLinksLogic.
 */
package atws.activity.navmenu;

public final class ExpandedMenuSection extends MenuLinksLogic {
    public ExpandedMenuSection() {
        // The order of these calls is the order the keys take in the inherited list, so reordering
        // them reorders the links.
        getLinkItems().add("BUY_ORDER_EXPANDED");
        getLinkItems().add("SELL_ORDER_EXPANDED");
        getLinkItems().add("BOOK_TRADER_EXPANDED");
        getLinkItems().add("OPTIONS_EXPANDED");
        getLinkItems().add("CONVERT_CURRENCY");
        getLinkItems().add("CLOSE_CURRENCIES_EXPANDED");
        getLinkItems().add("CLOSE_POSITIONS_EXPANDED");
        getLinkItems().add("EVENT_TRADER_EXPANDED");
        getLinkItems().add("RECURRING_INVESTMENTS_EXPANDED_ID");
        getLinkItems().add("TRADE_SETTINGS_EXPANDED");
        getLinkItems().add("DELIVER");
    }
}

package atws.activity.contractdetails.quoteinfopermission;

/**
 * A row of the quote info and permissions list: its id and its kind, which picks the row's view.
 */
public interface IQuoteInfoPermissionItem {

    /** The kinds of rows; the id is the list's view type. */
    enum ItemType {
        QUOTE_INFO_PERMISSION(0),
        REQUEST_TRADING_PERMISSIONS_BUTTON(1),
        CONTRACT_CLARIFICATION(2);

        private final int m_id;

        ItemType(int id) {
            m_id = id;
        }

        public int getId() {
            return m_id;
        }
    }

    String getId();

    ItemType getItemType();
}

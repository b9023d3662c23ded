/*
 * Defines the items of a transfers page. ActionType lists the transfer actions an item can stand
 * for. ItemType splits items into general buttons (id 0) and top actions (id 1). Both enums expose
 * a Kotlin entries list built once from values().
 */
package atws.activity.transfers;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public interface ITransfersPageItem {
    ItemType getItemType();

    /**
     * Has no fields; a constant is identified only by its name and its declaration order.
     */
    enum ActionType{
        DEPOSIT_FUNDS,
        WITHDRAW_FUNDS,
        DEPOSIT_FUNDS_HSBC,
        DEPOSIT_FUNDS_HSBC_NO_UAR,
        DEPOSIT_CHECK,
        CONVERT_CURRENCY,
        CONVERT_CURRENCY_GT,
        INTERNAL_TRANSFER,
        TRANSFER_POSITIONS,
        TRANSFER_CRYPTO,
        TRANSFER_HISTORY;

        private static final EnumEntries<ActionType> ENTRIES = EnumEntriesKt.enumEntries(values());

        public static EnumEntries<ActionType> getEntries() {
            return ENTRIES;
        }
    }

    enum ItemType{
        GENERAL_BUTTON(0),
        TOP_ACTION(1);

        private static final EnumEntries<ItemType> ENTRIES = EnumEntriesKt.enumEntries(values());
        /**
         * Fixed per constant: GENERAL_BUTTON is 0 and TOP_ACTION is 1, independent of ordinal
         * changes if constants are reordered.
         */
        private final int id;

        ItemType(int id) {
            this.id = id;
        }

        public static EnumEntries<ItemType> getEntries() {
            return ENTRIES;
        }

        public final int getId() {
            return id;
        }
    }
}

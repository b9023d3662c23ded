/*
 * Defines the items of an unlimited trades list: each item supplies an id and an ItemType. The
 * ItemType constants carry fixed int ids from 0 to 3, and getEntries exposes the Kotlin entries
 * list.
 */
package atws.activity.trades.unlimited;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public interface IUnlimitedTradeItem {
    String getId();

    ItemType getItemType();

    enum ItemType{
        TRADE(0), DATE_HEADER(1), ACCOUNT_HEADER(2), FOOTER(3);

        /**
         * Built once from values(), so getEntries returns the same list on every call.
         */
        private static final EnumEntries<ItemType> ENTRIES = EnumEntriesKt.enumEntries(values());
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

/*
 * Declares what a screener list subscription logic needs from its host: an ItemsSource listener, a
 * viewport data holder as its data source, and an item type telling where the list items come
 * from.
 */
package atws.activity.screenersv2.list.subscriptionlogic;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public interface IScreenerListSubscriptionLogicParams {

    /**
     * Each constant carries a fixed integer id, 0 or 1, returned by getId; getEntries returns the
     * constants as a Kotlin EnumEntries list built once from values().
     */
    enum ItemType {
        FROM_PREDEFINED_METADATA(0),
        FROM_SAVED_SCREENER_DETAILS_RESPONSE(1);
        

        private static final EnumEntries<ItemType> $ENTRIES = EnumEntriesKt.enumEntries(values());
        
        private final int id;

        public static EnumEntries<ItemType> getEntries() {
            return $ENTRIES;
        }

        ItemType(int id) {
            this.id = id;
        }

        public final int getId() {
            return this.id;
        }
    }

    ScreenerListSubscriptionLogic.ItemsSource getListener();

    viewport.ViewPortDataHolder getDataSource();

    ItemType getItemType();
}

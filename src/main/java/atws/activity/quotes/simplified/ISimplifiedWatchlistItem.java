/*
 * Describes a watchlist entry by a string id and one of five item types, each type carrying a
 * fixed int id from 0 to 4.
 */
package atws.activity.quotes.simplified;

public interface ISimplifiedWatchlistItem {

    enum ItemType {
        CONTRACT(0),
        GFIS(1),
        CONTRACT_CLARIFICATION(2),
        ADD_INSTRUMENT(3),
        GFIS_WITH_BRAND_LABEL(4);

        private final int id;

        ItemType(int id) {
            this.id = id;
        }

        public final int getId() {
            return id;
        }
    }

    String getId();

    ItemType getItemType();
}

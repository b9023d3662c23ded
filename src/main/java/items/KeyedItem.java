package items;

/**
 * A list item known by a key that stays the same while the item's other values change.
 */
public interface KeyedItem {
    String getKey();
}

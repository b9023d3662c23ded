/*
 * A fixed-size most-recently-used cache over two parallel arrays, where slot 0 holds the newest
 * entry and slot capacity-1 the oldest. get moves a hit to slot 0 by shifting the entries before
 * it back one slot, and put relies on that move: once get has found the key, the key sits in slot
 * 0, so only values[0] needs overwriting.
 */
package utils;

public class LruCache {
    public int capacity;
    public Object[] keys;
    public Object[] values;

    public LruCache(int capacity) {
        this.capacity = capacity;
        keys = new Object[capacity];
        values = new Object[capacity];
    }

    public void reset() {
        for (int i = 0; i < capacity; i++) {
            keys[i] = null;
            values[i] = null;
        }
    }

    public Object get(Object key) {
        if (key != null) {
            for (int i = 0; i < capacity; i++) {
                if (key.equals(keys[i])) {
                    Object value = values[i];
                    // move the hit to the front
                    for (int j = i; j >= 1; j--) {
                        // With keys [A,B,C], get(C) shifts A and B back and leaves [C,A,B].
                        keys[j] = keys[j - 1];
                        values[j] = values[j - 1];
                    }
                    keys[0] = key;
                    values[0] = value;
                    return value;
                }
            }
        }
        return null;
    }

    public void put(Object key, Object value) {
        if (get(key) == null) {
            // shift everything down, dropping the last entry
            for (int i = capacity - 1; i >= 1; i--) {
                keys[i] = keys[i - 1];
                values[i] = values[i - 1];
            }
            keys[0] = key;
            values[0] = value;
        } else {
            values[0] = value;
        }
    }
}

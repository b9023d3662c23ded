package utils;

/**
 * The old and the new value of a field that a message update changed.
 */
public class ValueChange {
    public final String oldValue;
    public final String newValue;

    public ValueChange(String oldValue, String newValue) {
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public String getOldValue() {
        return oldValue;
    }

    public String getNewValue() {
        return newValue;
    }

    @Override
    public String toString() {
        return oldValue + " -> " + newValue;
    }
}

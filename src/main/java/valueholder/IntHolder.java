/*
 * Holds one immutable int value.
 */
package valueholder;

public final class IntHolder {

    public final int value;

    public IntHolder(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}

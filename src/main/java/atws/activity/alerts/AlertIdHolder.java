/*
 * Wraps one int, fixed at construction and read through getValue.
 */
package atws.activity.alerts;

public final class AlertIdHolder {

    public final int value;

    public final int getValue() {
        return value;
    }

    public AlertIdHolder(int val) {
        value = val;
    }
}

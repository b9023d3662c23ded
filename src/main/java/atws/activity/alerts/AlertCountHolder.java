/*
 * Wraps one int, fixed at construction and read through getValue.
 */
package atws.activity.alerts;

public final class AlertCountHolder {

    public final int value;

    public final int getValue() {
        return value;
    }

    public AlertCountHolder(int v) {
        value = v;
    }
}

/*
 * Single-method contract for anything that can be dismissed on request.
 */
package atws.activity.base;

public interface Dismissible {
    void dismiss();
}

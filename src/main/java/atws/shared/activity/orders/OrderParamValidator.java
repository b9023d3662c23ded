/*
 * Two checks an order parameter answers: whether its value is valid and whether it is complete.
 */
package atws.shared.activity.orders;

public interface OrderParamValidator
{
  boolean isValid();

  boolean isComplete();
}

/*
 * Wraps one order parameter value with a mutable state flag. Equality looks only at the wrapped
 * value, compared through StringUtils.areEqual, so two holders in different states are equal when
 * their values match.
 */
package atws.shared.activity.orders;

import common.StringUtils;

/**
 * Holds actual value of order parameter.
 */
public class OrderParamValueHolder
{

  /**
   * Starts as Initialized and is public and mutable; equals and toString ignore it.
   */
  public ParameterState state = ParameterState.Initialized;

  /** The order parameter current value. */
  public final Object value;

  public OrderParamValueHolder( Object value )
  {
    this.value = value;
  }

  public Object getValue()
  {
    return value;
  }

  @Override
  public boolean equals( Object o )
  {
    if( this == o ) return true;
    if( o == null || getClass() != o.getClass() ) return false;

    OrderParamValueHolder holder = (OrderParamValueHolder)o;

    return StringUtils.areEqual( this.value, holder.getValue() );
  }

  @Override
  public String toString()
  {
    // A null value prints as value=null.
    return "value=" + (value == null ? "null" : value.toString() );
  }

  public enum ParameterState
  {
    Initialized,
    Uninitialized,
    Error
  }
}

/*
 * Holds the primary value, secondary value and unit of an order parameter as strings. equals
 * compares primary value and unit as text, treating null the same as empty, and compares the
 * secondary values as numbers through valuesMatch.
 */
package atws.shared.activity.orders;

import common.StringUtils;

/**
 * Immutable class representing an order parameter value triplet: primary value, auxiliary value, and unit.
 */
public class ParamValuePair
{
  public final String primaryValue;
  public final String secondaryValue;
  public final String unit;

  public ParamValuePair( String primaryValue, String secondaryValue, String unit )
  {
    this.primaryValue = primaryValue;
    this.secondaryValue = secondaryValue;
    this.unit = unit;
  }

  /**
   * Example: 1.50 and 1.5 match, and null and empty match; an empty value never matches a
   * non-empty one, and text that isn't a number never matches, even when both strings are the
   * same.
   */
  public final boolean valuesMatch( String value1, String value2 )
  {
    if( StringUtils.isNotEmpty( value1 ) && StringUtils.isNotEmpty( value2 ) )
    {
      try
      {
        return Double.parseDouble( value1 ) == Double.parseDouble( value2 );
      }
      catch( NumberFormatException e )
      {
        return false;
      }
    }
    else
    {
      return StringUtils.isEmpty( value1 ) && StringUtils.isEmpty( value2 );
    }
  }

  public String getSecondaryValue()
  {
    return secondaryValue;
  }

  public String getUnit()
  {
    return unit;
  }

  public String getPrimaryValue()
  {
    return primaryValue;
  }

  /**
   * Only the secondary value is compared as a number, so primary values 1.0 and 1 are not equal.
   */
  @Override
  public boolean equals( Object obj )
  {
    if( !(obj instanceof ParamValuePair) )
    {
      return false;
    }
    ParamValuePair other = (ParamValuePair)obj;
    return StringUtils.nullToEmpty( primaryValue ).equals( StringUtils.nullToEmpty( other.getPrimaryValue() ) ) &&
           StringUtils.nullToEmpty( unit ).equals( StringUtils.nullToEmpty( other.getUnit() ) ) &&
           valuesMatch( (secondaryValue), other.getSecondaryValue() );
  }
}

package atws.shared.activity.orders;

/**
 *
 * Defines a contract for accessing parameters in order entry fields.
 */
public interface OrderParamAccessor
{

  String getHint();

  Character getShortcut();

  String getDescription();

  Long getRowId();

  String getUnit();

  boolean isRequired();

  /**
   * Returns null unless an implementation supplies default text.
   */
  default String getDefaultText()
  {
    return null;
  }

  String getCurrentText();

  /**
   * Set/change order parameter text value.
   *
   * @param value The order parameter value to set.
   */
  void setCurrentText( String value );

  String getPlaceholder();

  Number getNumericValue();
}

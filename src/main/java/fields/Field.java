package fields;

/**
 * A field parsed from, or made for, a message (FieldDefs.ColumnKey.parse and create).
 */
public abstract class Field extends ChooserHolder {
}

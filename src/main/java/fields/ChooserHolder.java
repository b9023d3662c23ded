package fields;

/**
 * One tag=value field of a message. Its descriptor (a FieldDefs key) says whether changes to it
 * are tracked and whether it is editable.
 */
public abstract class ChooserHolder {

    public abstract int getTag();

    public abstract String getValue();

    public abstract FieldDefs.ColumnKey getDescriptor();

    /** Appends "tag=value" and the field separator; a null value writes nothing. */
    public abstract void writeTo(StringBuffer buffer);

    @Override
    public String toString() {
        return getTag() + "=" + getValue();
    }
}

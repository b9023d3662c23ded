package fields;

import com.connection.fix.FixUtils;

/**
 * A field of one key and its value as text.
 */
public class TagNode extends Field {
    public final FieldDefs.ColumnKey descriptor;
    public final String value;

    public TagNode(FieldDefs.ColumnKey descriptor, String value) {
        this.descriptor = descriptor;
        this.value = value;
    }

    public static void appendTagValue(StringBuffer buffer, int tag, String value) {
        if (value != null) {
            buffer.append(tag).append(FixUtils.VALUE_SEPARATOR).append(value).append(FixUtils.FIELD_SEPARATOR);
        }
    }

    public int tag() {
        return descriptor.getTag();
    }

    @Override
    public int getTag() {
        return tag();
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public FieldDefs.ColumnKey getDescriptor() {
        return descriptor;
    }

    @Override
    public void writeTo(StringBuffer buffer) {
        writeTo(buffer, value);
    }

    public void writeTo(StringBuffer buffer, String value) {
        appendTagValue(buffer, tag(), value);
    }
}

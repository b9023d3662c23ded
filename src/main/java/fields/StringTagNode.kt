/*
 * Tag node for string values; it writes its tag and the given value into a buffer.
 */
package fields

internal class StringTagNode(
    tagDescription: FieldDefs.ColumnKey,
    value: String?
) : TagNode(tagDescription, value) {
    override fun writeTo(buffer: StringBuffer, value: String?) =
        appendTagValue(buffer, tag(), value)
}

package atws.shared.ui.recyclertable.celladapter

import column.WebAppColumnsDescriptorWrapper.ColumnDescriptor
import column.WebAppColumnsDescriptorWrapper.FieldDescriptor

/** A market data column: a web column descriptor and the field of it that its cells show. */
class DynamicColumnData(private val descriptor: ColumnDescriptor, private val field: FieldDescriptor) : IColumnData {
    override fun id(): String = descriptor.id()

    override fun type(): IColumnData.Type = IColumnData.Type.DYNAMIC

    override fun width(): Int = IColumnData.dpToPx(if (isInstrument()) INSTRUMENT_WIDTH_DP else WIDTH_DP)

    fun title(): String? = descriptor.getName()

    fun fieldDescriptor(): FieldDescriptor = field

    /** The market data field id of the cells' value. */
    fun fieldKey(): Int = field.fieldId()

    /** The instrument column (symbol and name) rather than a value column. */
    fun isInstrument(): Boolean = INSTRUMENT == descriptor.getName()

    override fun equals(other: Any?): Boolean =
        other is DynamicColumnData && other.descriptor.id() == descriptor.id() && other.field.fieldId() == field.fieldId()

    override fun hashCode(): Int = 31 * descriptor.id().hashCode() + field.fieldId()

    companion object {
        const val INSTRUMENT = "INSTRUMENT"
        const val WIDTH_DP = 96
        const val INSTRUMENT_WIDTH_DP = 144

        fun create(descriptor: ColumnDescriptor, field: FieldDescriptor): DynamicColumnData = DynamicColumnData(descriptor, field)

        /** One column per descriptor that has fields, on its first field; onField gets each column's field in order. */
        fun createAll(descriptors: Collection<ColumnDescriptor>, onField: (FieldDescriptor) -> Unit): List<DynamicColumnData> =
            descriptors.filter { it.fields().isNotEmpty() }.map { descriptor ->
                val field = descriptor.fields()[0]
                onField(field)
                create(descriptor, field)
            }
    }
}

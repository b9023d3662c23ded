/*
 * Backs a related-positions table whose model turns one symbol string into a list of entries. The
 * adapter hands its constructor arguments unchanged to RelatedPositionsTable and overrides only
 * model creation, so the anonymous model is built with the adapter as its owner.
 */
package app.activity.relatedpositions

import atws.activity.contractdetails2.RelatedPositionsSection
import atws.activity.contractdetails2.RelatedPositionsTable
import atws.activity.contractdetails2.RelatedPositionsTableModel
import atws.shared.ui.table.FixedColumnTableAdapter
import atws.shared.ui.table.TableHost
import atws.shared.ui.table.TableLayout
import atws.shared.ui.table.TableModel
import com.connection.fix.FixUtils
import common.StringUtils
import utils.CodecUtils

internal class RelatedPositionsTableAdapter(
    tableAdapterContext: TableHost,
    section: RelatedPositionsSection?,
    model: TableModel?,
    columnCount: Int,
    rowCount: Int,
    layout: TableLayout
) : RelatedPositionsTable(tableAdapterContext, section, model, columnCount, rowCount, layout) {
    override fun createModel(adapter: FixedColumnTableAdapter?): TableModel = object : RelatedPositionsTableModel(this) {
        override fun getModelName(): String = "CD4RelatedPositionsTableModel"

        // A null or empty input gives an empty list. Otherwise each record-separated piece adds
        // one entry, and a piece with no group separator is kept whole. For example,
        // "A<GRP>x<RS>B" gives ["A", "B"].
        override fun parseSymbols(s: String?): List<String> {
            val list = mutableListOf<String>()
            if (StringUtils.isNotEmpty(s)) {
                val split = CodecUtils.split(s!!, FixUtils.RECORD_SEP)
                for (s1 in split) {
                    // Only the part before the group separator is kept for each entry
                    list.add(s1.substringBefore(FixUtils.GRP_SEP))
                }
            }
            return list
        }
    }
}

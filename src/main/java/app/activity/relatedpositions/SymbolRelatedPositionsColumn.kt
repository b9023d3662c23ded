/*
 * Supplies the symbol column of the related-positions table, building each cell's text and colour
 * from the row's record and marking records that are not yet loaded. The init block sets the
 * layouts and left alignment when an instance is created. It takes the row layout from
 * symbolLayoutId, which subclasses may override.
 */
package app.activity.relatedpositions

import atws.app.R
import alignment.ColumnAlignment
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import atws.activity.contractdetails.BottomSheetToHeaderViewModel
import atws.activity.contractdetails.ContractDetailsHeaderHolder
import atws.activity.contractdetails.ContractDetailsUtils
import atws.activity.contractdetails2.RelatedPositionsTableRow
import atws.activity.contractdetails2.TextCdRow
import atws.activity.contractdetails4.BottomSheetHeaderFactory
import atws.shared.persistent.PersistentSettings
import atws.shared.util.BaseUIUtil
import columns.ColumnIds
import portfolio.PortfolioUtils
import resources.ResourceStrings

internal open class SymbolRelatedPositionsColumn : TextCdRow("rp.sy", 100, Gravity.START, "") {

    override fun getLabel(): String = "SYMBOL"

    /**
     * A loaded record yields the display title, a space, then header text built from the record's
     * values. A record that is not loaded yields the title followed by the not-loaded label in
     * brackets, as in "Title [label]".
     */
    override fun getValueText(relatedPositionsTableRow: RelatedPositionsTableRow, context: Context): CharSequence =
        with(relatedPositionsTableRow) {
            val record = record()
            val displayTitle = getDisplayTitle(context)
            if (record.isLoaded) {
                // When position values are shown in base currency, an empty string goes into the
                // header data in place of the record's persistent entries.
                val headerData = BottomSheetToHeaderViewModel.HeaderData(
                    record,
                    ContractDetailsHeaderHolder.getDisplayTitle(record),
                    true,
                    PortfolioUtils.getMarketValue(record),
                    PortfolioUtils.getAverageCost(record),
                    ContractDetailsUtils.getStatus(record),
                    BaseUIUtil.getColorCodeForRecord(record, record.symbol, false),
                    if (PersistentSettings.instance.isShowPositionValueInBaseCurrency) "" else record.persistentEntries,
                    record.cryptoPaxosMode,
                    record.conId,
                    record.marketName
                )
                // TextUtils.concat keeps any styling spans carried by the title and the header
                // text, which a plain string template would drop.
                TextUtils.concat(
                    displayTitle,
                    " ",
                    BottomSheetHeaderFactory.buildText(headerData, context, true)
                )
            } else {
                val contractNotLoadedLabel =
                    ResourceStrings.getString(R.string.CONTRACT_NOT_LOADED_LABEL)
                "$displayTitle [$contractNotLoadedLabel]"
            }
        }

    override fun getColumnIds(): Array<Int>? {
        return symbolColumnIds
    }

    /**
     * Rows whose record is not loaded use the theme's tertiary text colour. Loaded rows keep the
     * colour chosen by TextCdRow.
     */
    override fun getValueColor(relatedPositionsTableRow: RelatedPositionsTableRow, context: Context): Int? {
        return if (relatedPositionsTableRow.record().isLoaded) {
            super.getValueColor(relatedPositionsTableRow, context)
        } else {
            BaseUIUtil.getThemeColor(context, R.attr.colorTextTertiary)
        }
    }

    @JvmField
    val symbolColumnIds: Array<Int> = arrayOf(
        ColumnIds.COLUMN_1,
        ColumnIds.COLUMN_2,
        ColumnIds.COLUMN_3,
        ColumnIds.COLUMN_4,
        ColumnIds.COLUMN_5,
        ColumnIds.COLUMN_6,
        ColumnIds.COLUMN_7,
        ColumnIds.COLUMN_8,
        ColumnIds.COLUMN_9,
        ColumnIds.COLUMN_10,
        ColumnIds.COLUMN_11,
        ColumnIds.COLUMN_12,
        ColumnIds.COLUMN_13
    )

    init {
        layoutId = symbolLayoutId()
        spacerLayoutId = R.layout.table_column_spacer
        headerLayoutId = R.layout.table_cell_layout
        alignment = ColumnAlignment.LEFT
    }

    /**
     * Read during init to set layoutId, so a subclass override decides the row layout.
     */
    open fun symbolLayoutId(): Int {
        return R.layout.related_positions_table_row_symbol
    }
}

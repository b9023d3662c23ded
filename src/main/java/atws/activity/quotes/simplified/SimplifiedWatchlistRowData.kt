/*
 * Holds the immutable display state of one contract row in the simplified watchlist and derives it
 * from market data Records. Each update method returns a copy instead of mutating, so callers must
 * keep the returned value. createEmpty and clearData produce rows without market values,
 * updateFromRecord rebuilds the description, sparkline and metrics from a full record, and
 * updateSorting refreshes only the descriptive fields. The companion's getTitle and getSubtitle
 * pick the two text lines from the security type and the exchange's name preference.
 */
package atws.activity.quotes.simplified

import atws.shared.chart.sparkline.SparklineChartData
import atws.shared.util.BaseUIUtil
import atws.shared.util.ZigZagUtil
import app.contract.SecurityType
import control.Record
import java.util.UUID
import common.StringUtils

data class SimplifiedWatchlistRowData(
    private val itemId: String,
    val logoData: LogoData,
    val instrumentDescription: InstrumentDescription,
    val sparkChart: SparklineChartData?,
    val metrics: Metrics,
    val mktDataShowMode: Int,
) : ISimplifiedWatchlistItem {
    override fun getId(): String = itemId

    override fun getItemType(): ISimplifiedWatchlistItem.ItemType = ISimplifiedWatchlistItem.ItemType.CONTRACT

    /**
     * Copies the existing description, so position and showZigZagIcon keep their current values;
     * only the name, type, exchange, holder and event side fields come from the record.
     */
    fun updateInstrumentDescription(instrumentDescription: InstrumentDescription, entry: Record): InstrumentDescription {
        return instrumentDescription.copy(
            symbol = getSubtitle(entry),
            companyName = getTitle(entry),
            secType = SecurityType.fromCode(entry.secType()),
            exchange = entry.exchangeInfo().exchange(),
            primaryExchange = entry.primaryExchange(),
            directedExchange = entry.directedExchange(),
            extPosHolder = entry.extPosHolder(),
            eventSide = entry.eventSide()
        )
    }

    /**
     * Builds a fresh description entirely from the record, including position and the zigzag flag
     * computed by ZigZagUtil.
     */
    fun createInstrumentDescription(entry: Record): InstrumentDescription {
        return InstrumentDescription(
            symbol = getSubtitle(entry),
            companyName = getTitle(entry),
            secType = SecurityType.fromCode(entry.secType()),
            exchange = entry.exchangeInfo().exchange(),
            primaryExchange = entry.primaryExchange(),
            directedExchange = entry.directedExchange(),
            extPosHolder = entry.extPosHolder(),
            eventSide = entry.eventSide(),
            position = entry.position(),
            showZigZagIcon = ZigZagUtil.isZigZag(entry.zigZagState())
        )
    }

    /**
     * Drops position, the zigzag flag, the sparkline and every price metric while keeping the id,
     * logo and text fields, and sets the show mode to 3, the same value createEmpty starts with.
     */
    fun clearData(): SimplifiedWatchlistRowData {
        return copy(
            instrumentDescription = instrumentDescription.copy(position = null, showZigZagIcon = false),
            sparkChart = null,
            metrics = metrics.copy(currentPrice = null, absoluteChange = null, percentChange = null, priceRenderingHint = null, marketCap = null),
            mktDataShowMode = 3
        )
    }

    fun updateFromRecord(entry: Record): SimplifiedWatchlistRowData {
        // A record without a sparkline yields a non-null empty chart, whereas clearData and
        // createEmpty use null; the view holder clears the chart only for null.
        return copy(
            instrumentDescription = createInstrumentDescription(entry),
            sparkChart = if (entry.hasSparkline()) entry.sparkline() else SparklineChartData.empty(),
            metrics = Metrics(
                currentPrice = entry.lastPrice(),
                percentChange = entry.changePercent(),
                absoluteChange = entry.change(),
                priceRenderingHint = entry.priceRenderingHint(),
                marketCap = entry.marketCap(),
            ),
            mktDataShowMode = BaseUIUtil.getMktDataShowMode(entry, entry.mktDataAvailability(), false)
        )
    }

    /**
     * Meant for a sorting snapshot record, so metrics, sparkline, show mode, position and zigzag
     * flag stay untouched.
     */
    fun updateSorting(sortingSnapshotRecord: Record): SimplifiedWatchlistRowData {
        return copy(
            instrumentDescription = updateInstrumentDescription(instrumentDescription, sortingSnapshotRecord)
        )
    }

    companion object {
        /**
         * Uses Record to build title string
         *
         * @param record record
         * @return title
         */
        fun getTitle(record: Record): String? {
            // Checks run in order and the first match wins; an event contract returns its event
            // title, or null when it has no event data.
            if (record.isEventContract()) {
                return record.eventContractData()?.title()
            }

            // Futures join underlying and description with a bullet, e.g. underlying ES and
            // description X give "ES • X". The exchange preference is tested before CFD, so a CFD
            // on such an exchange shows only the company name.
            return if (SecurityType.isFuturesCode(record.secType())) {
                record.underlying() + " • " + record.contractDescription()
            } else if (record.exchangeInfo().prefersCompanyName()) {
                record.companyName()
            } else if (SecurityType.CFD.code() == record.secType()) {
                record.contractDescription() + " • " + record.companyName()
            } else if (SecurityType.isNonTradable(record.secTypeObj())) {
                record.contractDescription()
            } else {
                // Falls back to the underlying when the company name is empty.
                if (StringUtils.isNotEmpty(record.companyName())) record.companyName() else record.underlying()
            }
        }

        /**
         * Uses Record to build subtitle string
         *
         * @param record record
         * @return subtitle
         */
        fun getSubtitle(record: Record): String? {
            // Starts from the display symbol, or the raw symbol when there is none; options keep
            // it when their underlying is null, while warrants and future options take the
            // underlying unconditionally and may return null.
            var subtitle = record.getDisplaySymbol() ?: record.symbol()
            val secType = record.secTypeObj()

            if (secType == SecurityType.OPTION) {
                if (record.underlying() != null) {
                    subtitle = record.underlying()
                }
            } else if (secType == SecurityType.BOND) {
                // Bonds append a space and the maturity, e.g. symbol ABC with maturity M gives
                // "ABC M".
                subtitle = subtitle + " " + StringUtils.notNull(record.maturity())
            } else if (secType == SecurityType.WARRANT || secType == SecurityType.FUTURE_OPTION) {
                subtitle = record.underlying()
            }

            return subtitle
        }

        fun createEmpty(itemId: String, secType: SecurityType, conId: Int): SimplifiedWatchlistRowData {
            return SimplifiedWatchlistRowData(
                itemId,
                LogoData(conId, secType, UUID.randomUUID().toString()),
                InstrumentDescription.createUnknown(),
                null,
                Metrics(),
                3
            )
        }
    }
}

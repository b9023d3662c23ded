/*
 * Turns a factor score snapshot into blue or red rank colours with an intensity, for each
 * instrument's overall score and each of its factor values. computeColorRanks maps every requested
 * factor to a column id through ScreenerManager's selector metadata, makes one pass over the
 * instruments to find the min and max of the score and of each factor, then a second pass to grade
 * each value against the midpoint of its range. The finished map replaces the one
 * getColorRankResults returns; reset empties it, and an early return leaves the previous results
 * in place.
 */
package atws.activity.screenersv2.list.subscriptionlogic

import atws.app.R
import screenerui.ColorRankCellData
import selvetro.ScreenerManager
import utils.TaggedLogger
import app.webdata.FactorScoreResponse
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class ColorRankCalculator {

    private val logger = TaggedLogger("ColorRankDataManager")

    /**
     * Value equality over both fields is written out by hand, so rows with equal overall and
     * per-column data compare equal and hash alike.
     */
    class ColorRankRowData(
        val colorRankDataHolder: ColorRankCellData,
        val columnIdToColorRankCellDataMap: Map<String, ColorRankCellData>
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other)
                return true
            if (other !is ColorRankRowData)
                return false
            if (colorRankDataHolder != other.colorRankDataHolder)
                return false
            if (columnIdToColorRankCellDataMap != other.columnIdToColorRankCellDataMap)
                return false
            return true
        }

        override fun hashCode(): Int {
            var result = colorRankDataHolder.hashCode()
            result = 31 * result + columnIdToColorRankCellDataMap.hashCode()
            return result
        }

        override fun toString(): String {
            return "ColorRankRowData(colorRankDataHolder=$colorRankDataHolder, columnIdToColorRankCellDataMap=$columnIdToColorRankCellDataMap)"
        }
    }


    private var colorRankResults : Map<String, ColorRankRowData> = emptyMap()

    fun getColorRankResults(): Map<String, ColorRankRowData> {
        return colorRankResults
    }

    fun reset() {
        colorRankResults = emptyMap()
    }

    /**
     * Each score's factorValues are read by position, so they must follow the order of
     * factorsInOrder; a score missing its record, score or factor values throws
     * IllegalArgumentException.
     */
    fun computeColorRanks(snapshot: FactorScoreResponse, factorsInOrder: List<FactorSnapshotRequest.FactorItem> ) {
        val scoreData = ScreenerManager.getInstance().requireCustomSelvetroMetadataByMetadataRequest(ScreenerManager.SELECTOR_REQUEST)

        val resultsMap = mutableMapOf<String, ColorRankRowData>()

        val numericalDescriptors = factorsInOrder.map { factorRequestItem ->
            val screenerColumnDescriptor = scoreData.getFilterDefinition(factorRequestItem.factorId())?.columns()?.firstOrNull()
            val columnId = screenerColumnDescriptor?.columnDescriptor()?.id

            if (columnId == null) {
                logger.warning("Could not process color rank information: factorId does not have corresponding columnId")
                // This return leaves computeColorRanks itself, not just the lambda, because map is
                // inline; one unmapped factor aborts the whole computation.
                return
            }
            columnId
        }

        var maxOverallScore: Double? = null
        var minOverallScore: Double? = null

        val maxFactorValues = mutableMapOf<String, Double>()
        val minFactorValues = mutableMapOf<String, Double>()

        val instruments = snapshot.getScores()

        instruments.forEachIndexed { _, score ->
            val realScore = score.score ?: throw IllegalArgumentException("Required value was null.")
            val realFactorValues = score.factorValues ?: throw IllegalArgumentException("Required value was null.")

            maxOverallScore = max(maxOverallScore ?: -Double.MAX_VALUE, realScore)
            minOverallScore = min(minOverallScore ?: Double.MAX_VALUE, realScore)

            numericalDescriptors.forEachIndexed { index, columnId ->
                maxFactorValues[columnId] = max(maxFactorValues[columnId] ?: -Double.MAX_VALUE, realFactorValues[index])
                minFactorValues[columnId] = min(minFactorValues[columnId] ?: Double.MAX_VALUE, realFactorValues[index])
            }
        }

        // Both bounds stay null only when the snapshot has no scores.
        if (maxOverallScore == null || minOverallScore == null) {
            logger.warning("Could not process color rank information: No contract score found")
            return
        }

        // Equal bounds would put zero in the ratio's denominator, so a single score or identical
        // scores abort.
        if (maxOverallScore == minOverallScore) {
            logger.warning("Could not process color rank information: All contract scores are the same")
            return
        }

        val midOverallScore = (maxOverallScore!! + minOverallScore!!)/2



        instruments.forEach { score ->
            val record = score.record ?: throw IllegalArgumentException("Required value was null.")
            val realScore = score.score ?: throw IllegalArgumentException("Required value was null.")
            val factorValues = score.factorValues ?: throw IllegalArgumentException("Required value was null.")

            val columnIdMap = mutableMapOf<String, ColorRankCellData>()

            numericalDescriptors.forEachIndexed { index, columnId ->
                val maxValue = maxFactorValues[columnId] ?: throw IllegalArgumentException("Required value was null.")
                val minValue = minFactorValues[columnId] ?: throw IllegalArgumentException("Required value was null.")

                // A factor whose values are all equal gets no entry, so that column has no colour
                // for any instrument.
                if (maxValue != minValue) {
                    val midValue =  (maxValue+minValue)/2

                    // A positive direction means higher factor values rank blue; otherwise lower
                    // values do.
                    val colorItem = selectColorResource(midValue, factorValues[index], factorsInOrder[index].direction() > 0)
                    val ratio  = computeColorRatio(midValue, factorValues[index], maxValue)

                    val colorItemData = ColorRankCellData(colorItem, ratio)
                    columnIdMap[columnId] = colorItemData
                }

            }

            // The overall score always treats higher as better.
            val colorItem = selectColorResource(midOverallScore, realScore, true)
            val ratio  = computeColorRatio(midOverallScore, realScore, maxOverallScore!!)
            val colorItemData = ColorRankCellData(colorItem, ratio)

            val rankData = ColorRankRowData(colorItemData, columnIdMap)
            // Keyed by the record's conid@exchange, the key the list reads the ranks by. If two
            // instruments share it, the later one wins.
            resultsMap[record.conidExch()] = rankData
        }

        colorRankResults = resultsMap

    }

    /**
     * Scales the distance from the midpoint to 0..255 against the half range: with min 2 and max
     * 10 the mid is 6, so a value of 3 gives 255 * 3 / 4 = 191.25, truncated to 191. Because mid
     * is halfway, passing max as the bound gives the same result for values below mid.
     */
    private fun computeColorRatio(mid: Double, value: Double, bound: Double): Int {
        return (255 * abs(mid - value) / abs(mid - bound)).toInt()
    }

    /**
     * A value exactly at the pivot counts as the favourable side in both directions: with pivot 5,
     * value 5 is blue either way, while value 7 is blue when higher is better and red otherwise.
     */
    private fun selectColorResource(pivot: Double, value: Double, higherIsBetter: Boolean) : Int {
        return if (higherIsBetter) {
            if (value >= pivot) R.drawable.screener_blue_rank else R.drawable.screener_red_rank
        } else {
            if (value <= pivot) R.drawable.screener_blue_rank else R.drawable.screener_red_rank
        }
    }

    companion object
}

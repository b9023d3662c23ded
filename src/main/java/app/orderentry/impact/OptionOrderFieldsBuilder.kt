/*
 * Extends the base market-data field set with the option columns the order entry screen needs. It
 * adds quote-permission columns that depend on simple mode, plus greek and extra columns that
 * depend on the security type and a feature flag.
 */
package app.orderentry.impact

import atws.activity.contractdetails.quoteinfopermission.QuoteInfoPermissionSection as QuoteInfoPermission
import atws.impact.options.details.ImpactOptPerfDetailFragment
import atws.shared.activity.orders.OrderEntryView
import atws.shared.activity.orders.OrderMarketDataHelper
import atws.shared.ui.ImpactOptionGreekView
import atws.shared.util.RecordUtils
import columns.ActionBarConfig
import columns.ColumnIds
import utils.FeaturesHelper

class OptionOrderFieldsBuilder(oeFragment: OrderEntryView) : OrderMarketDataHelper(oeFragment) {
    /**
     * Columns are appended in a fixed order to the config the base class returns. Greek and extra
     * columns come last, and only when their checks pass.
     */
    override fun buildFieldSet(): ActionBarConfig {
        return super.buildFieldSet()
            .add(ColumnIds.UNDERLYING_PRICE)
            .add(ColumnIds.STRIKE)
            .add(ColumnIds.EXPIRY)
            .add(ColumnIds.DAYS_TO_EXPIRY)
            .add(ColumnIds.OPEN_INTEREST)
            .add(ColumnIds.OPTION_VOLUME)
            .add(ColumnIds.IMPLIED_VOLATILITY)
            .add(ColumnIds.DELTA)
            .add(ColumnIds.BREAK_EVEN)
            .add(ColumnIds.MULTIPLIER)
            .add(ColumnIds.CONTRACT_DESCRIPTION)
            .addColumns(*QuoteInfoPermission.Companion.columnsFor(oeFragment.isSimpleMode()))
            .also { columnIds ->
                if (ImpactOptPerfDetailFragment.supportsGreeks(oeFragment.getPresetRecord()?.secType())) {
                    // Added only when the preset record's security type supports greeks. A missing
                    // record passes null to that check.
                    columnIds.addColumns(*ImpactOptionGreekView.GREEK_COLUMNS).add(ColumnIds.GREEKS)
                }
                if (FeaturesHelper.instance().extraColumnsEnabled()) {
                    columnIds.addAll(RecordUtils.EXTRA_COLUMNS)
                }
            }
    }
}

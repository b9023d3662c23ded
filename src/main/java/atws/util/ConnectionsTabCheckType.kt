/*
 * Decides per record whether a connections entry point may be shown. The base check needs the ATWS
 * app with the connections tab feature on. Each constant calls super and then adds its own
 * condition: a related web section for CD4, or the market-hours flag plus the long-press feature
 * for LONG_PRESS_MENU.
 */
package atws.util

import atws.activity.contractdetails4.config.ContractDetails4SectionDescriptor
import control.AppType
import control.Record
import utils.FeaturesHelper
import utils.Logger

enum class ConnectionsTabCheckType {
    CD4 {
        override fun allowed(record: Record): Boolean {
            return super.allowed(record) && ContractDetails4SectionDescriptor.isWebSectionAllowed(record, ContractDetails4SectionDescriptor.RELATED)
        }
    },
    LONG_PRESS_MENU {
        override fun allowed(record: Record): Boolean {
            return super.allowed(record) && Logger.toBoolean(record.marketHoursDisabled, false) && FeaturesHelper.instance().isConnectionsLongPressEnabled()
        }
    };

    open fun allowed(record: Record) = AppType.currentApp() == AppType.ATWS && FeaturesHelper.instance().isConnectionsTabEnabled()
}

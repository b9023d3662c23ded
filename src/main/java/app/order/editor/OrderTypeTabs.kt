/*
 * Binds a two-tab layout to the order type field: selecting tab 0 applies market and tab 1 applies
 * limit, each normalized by the field before it is applied. selectTabByLabel moves the selection
 * to a tab by its text while the listener is switched off. As a result, only user selections
 * change the order type.
 */
package app.order.editor

import atws.shared.activity.orders.OrderEntryViewBuilder
import atws.shared.activity.orders.OrderParamValueHolder
import atws.shared.activity.orders.oe2.Oe2EditorType
import com.google.android.material.tabs.TabLayout
import orderbase.OrderEditorView
import orders.OrderAvailability
import orders.OrderTypeToken

class OrderTypeTabs(editorType: Oe2EditorType, orderParamItem: ImpactOrderTypeField, params: OrderEntryViewBuilder?) :
    OrderEditorView(editorType, orderParamItem, params) {
    private val orderParam: ImpactOrderTypeField = orderParamItem
    private val tabLayout: TabLayout? = getFieldView() as TabLayout?
    private val tabListener = TabSelectionListener()
    init {
        tabLayout?.addOnTabSelectedListener(tabListener)
    }

    companion object {

        /**
         * Shared by all instances; tab positions 0 and 1 map to these two entries.
         */
        private val firstTabType = OrderAvailability(OrderTypeToken.MARKET.key())
        private val secondTabType = OrderAvailability(OrderTypeToken.LIMIT.key())

        val tabTypes = listOf(firstTabType, secondTabType)
    }

    fun applyOrderType(n: OrderAvailability) {
        val orderTypeHolder = OrderParamValueHolder(n)
        orderParam.applyHolder(orderParam.normalizeHolder(orderTypeHolder))
    }
    fun selectTab(s: String?) {
        selectTabByLabel(s)
    }
    fun selectTabByLabel(label: String?) {
        tabLayout?.let {
            var tabIndex = -1
            // The loop does not stop at a match, so if several tabs share the label the last one
            // is selected. When nothing matches, the selection stays unchanged.
            for (i in 0 until it.tabCount) {
                if (it.getTabAt(i)?.text?.toString() == label) {
                    tabIndex = i
                }
            }
            if (tabIndex >= 0) {
                // Selecting programmatically must not apply the order type again
                tabListener.enabled = false
                it.selectTab(it.getTabAt(tabIndex))
                tabListener.enabled = true
            }
        }
    }

    inner class TabSelectionListener: TabLayout.OnTabSelectedListener {
        var enabled = true
        override fun onTabSelected(tab: TabLayout.Tab) {
            if (!enabled) {
                return
            }
            // Positions other than 0 and 1 apply nothing.
            when(tab.position) {
                0 -> applyOrderType(firstTabType)
                1 -> applyOrderType(secondTabType)
            }
        }

        override fun onTabReselected(tab: TabLayout.Tab) {}
        override fun onTabUnselected(tab: TabLayout.Tab) {
        }
    }
}

/*
 * Supplies the disclaimer layout and event id to BaseOptionChainDisclaimerBottomSheet, which does
 * the rest.
 */
package atws.activity.contractdetails4

import atws.app.R
import atws.activity.combo.BaseOptionChainDisclaimerBottomSheet

class OptionChainDisclaimerBottomSheet : BaseOptionChainDisclaimerBottomSheet() {

    override fun getLayoutId(): Int = R.layout.cd_option_chain_disclaimer

    override fun getEventId(): Int = 195

    companion object {
        @JvmStatic
        fun newInstance() : OptionChainDisclaimerBottomSheet {
            return OptionChainDisclaimerBottomSheet()
        }

        private val TAG: String = OptionChainDisclaimerBottomSheet::class.java.simpleName

        /**
         * Exposed to Java as getCompanionTag, which avoids clashing with other getTag methods; it
         * returns the class's simple name.
         */
        @JvmStatic
        @get:JvmName("getCompanionTag")
        val tag get() = TAG
    }
}

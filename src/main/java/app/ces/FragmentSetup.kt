package app.ces

import androidx.fragment.app.FragmentManager

/** Sets up the fragments every freshly created screen gets: the customer-effort sheet when it is due. */
object FragmentSetup {
    fun initialize(manager: FragmentManager) {
        CesConfigMgr.showIfDue(manager)
    }
}

/*
 * Binds an account toolbar whose sheet shows the banner only for OCA, stays open and
 * auto-dismisses. Selection is enabled, and reported as selectable, only when the accounts list is
 * non-empty. The init block refreshes the binding once after construction.
 */
package atws.shared.account.oe2

import account.Account
import android.view.View
import androidx.fragment.app.FragmentActivity
import atws.shared.web.UrlChecker

internal class AllocationSheet(
    activity: FragmentActivity,
    container: View,
    private val accounts: List<Account?>?,
    isOca: Boolean
) : AccountToolbarBinding(
    activity, container,
    Oe2AccountBottomSheetDialogFragment.DialogArgs()
        .setShowBanner(isOca)
        .setKeepOpen(true)
        .setAutoDismiss(true),
    null
) {
    override fun onAccountUpdate() {
        // no-op
    }

    /**
     * Both conditions must hold, so an empty list blocks selection even if the base binding would
     * allow it.
     */
    override fun isSelectable() = UrlChecker.isNotEmpty(accounts) && super.isSelectable()

    init {
        if (UrlChecker.isNotEmpty(accounts)) {
            enableSelection()
        }
        refresh()
    }
}

package atws.shared.account.oe2

import account.Account
import account.AllocationDataHolder
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import atws.shared.account.AccountSelectionCallback
import control.ControlRegistry

/**
 * The account sheet's logic: lists the accounts the callback offers (all of the session's when it
 * names none), tells the callback which one is picked or that the sheet was cancelled, and keeps
 * the picked account across a saved state. The sheet's options come from its arguments (DialogArgs).
 */
class AccountSheetController(arguments: Bundle) {

    @Suppress("DEPRECATION")
    private val args: Oe2AccountBottomSheetDialogFragment.DialogArgs =
        arguments.getParcelable("impact.account.dialog.data") ?: Oe2AccountBottomSheetDialogFragment.DialogArgs()
    private var root: View? = null
    private var callback: AccountSelectionCallback? = null
    private var fragmentManager: FragmentManager? = null
    private var selected: Account? = args.primaryAccounts.value as? Account

    fun bindView(root: View) {
        this.root = root
    }

    fun setCallback(callback: AccountSelectionCallback?) {
        this.callback = callback
    }

    /** Runs once the view and the callback are there: restores the pick and lists the accounts. */
    fun initialize(view: View, savedInstanceState: Bundle?, fragmentManager: FragmentManager) {
        this.fragmentManager = fragmentManager
        savedInstanceState?.getString(SELECTED_ACCOUNT)?.let { code -> AllocationDataHolder.findAccount(code)?.let { selected = it } }
        (root ?: view as? ViewGroup)?.let { showAccounts(it as ViewGroup) }
    }

    /** The accounts offered: the callback's ids in its order, else every account of the session. */
    fun accounts(): List<Account> {
        val all: List<Account> = ControlRegistry.getInstance().getAllocationHolder().accounts() ?: emptyList()
        val ids = callback?.getAccountList() ?: return all
        return ids.mapNotNull { id -> all.firstOrNull { it.accountId() == id } }
    }

    private fun showAccounts(container: ViewGroup) {
        val context = container.context
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val names = callback?.accountDisplayNames()
        val ids = callback?.getAccountList()
        accounts().forEachIndexed { index, account ->
            list.addView(TextView(context).apply {
                text = names?.getOrNull(ids?.indexOf(account.accountId()) ?: index) ?: account.getDisplayName()
                isSelected = account.accountId() == selected?.accountId()
                isEnabled = args.isEnabled || args.isForceVisible
                setOnClickListener { select(account) }
            })
        }
        container.addView(list)
    }

    fun select(account: Account) {
        selected = account
        callback?.onAccountSelected(account)
        if (args.isAutoDismiss) {
            (fragmentManager?.findFragmentByTag("AccountBottomSheetDialogFragment") as? DialogFragment)?.dismissAllowingStateLoss()
        }
    }

    fun cancel() {
        callback?.onCancel()
    }

    fun saveState(outState: Bundle) {
        selected?.let { outState.putString(SELECTED_ACCOUNT, it.accountId()) }
    }

    /** The view is gone: no more references to it or to the callback. */
    fun release() {
        root = null
        callback = null
        fragmentManager = null
    }

    companion object {
        private const val SELECTED_ACCOUNT = "account.sheet.selected"
    }
}

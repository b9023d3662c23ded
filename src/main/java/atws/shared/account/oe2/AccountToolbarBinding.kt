package atws.shared.account.oe2

import account.Account
import account.AccountListener
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import atws.app.R
import atws.shared.account.AccountSelectionCallback
import control.ControlRegistry

/**
 * The account chooser of a toolbar (or of any view holding one): shows the account in the
 * container's account views, and a tap opens the account sheet with the binding's options when
 * selection is enabled. Follows the session's account while it lives; dispose() (or destroy())
 * stops that.
 */
open class AccountToolbarBinding @JvmOverloads constructor(
    private val activity: FragmentActivity,
    private val container: View,
    private val args: Oe2AccountBottomSheetDialogFragment.DialogArgs = Oe2AccountBottomSheetDialogFragment.DialogArgs(),
    private val callback: AccountSelectionCallback? = null
) {
    private var selectionEnabled = false
    private var disabled = false
    private var disposed = false
    private val accountListener = object : AccountListener("AccountToolbarBinding") {
        override fun onUpdate() {
            activity.runOnUiThread {
                if (!disposed) {
                    onAccountUpdate()
                    updateView()
                }
            }
        }
    }

    init {
        accountListener.subscribe()
        container.setOnClickListener { openSheet() }
        updateView()
    }

    /** The account shown: the session's current one unless a subclass says otherwise. */
    open fun getAccount(): Account? = ControlRegistry.getInstance().currentAccount

    /** Called when the session's account changed, before the view shows it. */
    open fun onAccountUpdate() {}

    /** Whether a tap opens the sheet: selection enabled, not disabled, still bound. */
    open fun isSelectable(): Boolean = !disabled && !disposed

    fun enableSelection() {
        selectionEnabled = true
        updateView()
    }

    fun setDisabled(disabled: Boolean) {
        this.disabled = disabled
        updateView()
    }

    /** True while a tap on the chooser opens the account sheet. */
    fun isActive(): Boolean = selectionEnabled && isSelectable()

    fun refresh() {
        updateView()
    }

    fun updateView() {
        container.isEnabled = isActive()
        bindNickname(container.findViewById(R.id.account_label), container.findViewById(R.id.account_text), getAccount())
    }

    private fun openSheet() {
        if (!isActive()) {
            return
        }
        Oe2AccountBottomSheetDialogFragment.showOrReuse(activity.supportFragmentManager, args, callback ?: object : AccountSelectionCallback {
            override fun onAccountSelected(account: Account) {
                ControlRegistry.getInstance().changeAccount(account, true)
            }
        })
    }

    fun dispose() {
        if (!disposed) {
            disposed = true
            accountListener.unsubscribe()
            container.setOnClickListener(null)
        }
    }

    fun destroy() {
        dispose()
    }

    companion object {
        /** Writes the account into its views: the alias (or code) in name, the code beside an alias in label. */
        @JvmStatic
        fun bindNickname(label: TextView?, name: TextView?, account: Account?) {
            AccountNameFormatter.setAccountText(label, name, account, null, true)
        }
    }
}

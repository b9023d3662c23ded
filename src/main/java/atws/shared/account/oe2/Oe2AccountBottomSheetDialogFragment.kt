/*
 * Shows an account-choosing bottom sheet whose work is delegated to an AccountSheetController
 * created lazily from the fragment's arguments. The view lifecycle drives the controller:
 * createContentView binds the view and callback, onViewCreated initializes it, onSaveInstanceState
 * saves state, onCancel cancels it and onDestroyView releases it. The companion shows a new sheet
 * under the tag "AccountBottomSheetDialogFragment" or reuses the one already there, replacing its
 * holder and arguments. DialogArgs carries the sheet options as a Parcelable stored in the
 * arguments bundle.
 */
package atws.shared.account.oe2

import account.Account
import account.AllocationDataHolder
import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.ids.LayoutIds2
import app.ids.ThemeIds2
import app.navigation.ActivityDialogs
import atws.shared.account.AccountSelectionCallback
import atws.shared.account.ExpandableAllocationDisplayMode
import atws.shared.ui.TwsBottomSheetDialogFragment
import atws.shared.util.ThemeUtil
import control.AppType
import control.ControlRegistry
import utils.OptionalValue

class Oe2AccountBottomSheetDialogFragment : TwsBottomSheetDialogFragment() {

    /**
     * Built on first getController call from requireArguments, so the arguments must be set before
     * any lifecycle step that reaches the controller.
     */
    private var controller: AccountSheetController? = null
    /**
     * In this file the holder reaches the controller only in createContentView; setting it later
     * changes only this field.
     */
    private var holder: AccountSelectionCallback? = null

    private fun showDialogNow(manager: FragmentManager) {
        super.showNow(manager, "AccountBottomSheetDialogFragment")
    }

    override fun getTheme(): Int {
        // For the impact app with an attached context, the theme follows dark or light mode;
        // otherwise the base theme applies.
        if (AppType.impact()) {
            context?.let { context ->
                return if (ThemeUtil.isDarkTheme(context)) {
                    ThemeIds2.ImpactBottomSheetDark
                } else {
                    ThemeIds2.ImpactBottomSheetLight
                }
            }
        }
        return super.getTheme()
    }

    override fun onCancel(dialog: DialogInterface) {
        // The controller is cancelled before the base class handles the cancel.
        getController().cancel()
        super.onCancel(dialog)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        controller?.release()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        getController().saveState(outState)
    }

    override fun onStop() {
        super.onStop()
        // Dismissing with state loss allowed avoids the exception a normal dismiss throws once
        // instance state has been saved, so the sheet never outlives a stop.
        dismissAllowingStateLoss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getController().initialize(view, savedInstanceState, parentFragmentManager)
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(LayoutIds2.account_bottom_sheet, container)
        val sheetController = getController()
        // The view is bound before the callback is set, and both happen before onViewCreated calls
        // initialize.
        sheetController.bindView(root)
        sheetController.setCallback(holder)
        return root
    }

    fun setHolder(holder: AccountSelectionCallback?) {
        this.holder = holder
    }

    fun getController(): AccountSheetController {
        // Once created, the controller is kept, so arguments replaced later by showOrReuse are not
        // read again by an existing controller.
        return controller ?: AccountSheetController(requireArguments()).also { controller = it }
    }

    companion object Opener {
        fun newInstance(
            bundle: Bundle?,
            holder: AccountSelectionCallback?
        ): Oe2AccountBottomSheetDialogFragment {
            return Oe2AccountBottomSheetDialogFragment().apply {
                arguments = bundle
                setHolder(holder)
            }
        }

        /**
         * Does nothing when no sheet with the tag is present or the manager finds none.
         */
        fun updateHolder(
            manager: FragmentManager,
            holder: AccountSelectionCallback?
        ) {
            (manager.findFragmentByTag("AccountBottomSheetDialogFragment") as Oe2AccountBottomSheetDialogFragment?)?.setHolder(holder)
        }

        @JvmStatic
        fun showOrReuse(
            manager: FragmentManager,
            bundleBuilder: DialogArgs,
            holder: AccountSelectionCallback?
        ): Oe2AccountBottomSheetDialogFragment? {
            var result: Oe2AccountBottomSheetDialogFragment? = null
            // Fall back to the current activity's manager when the given one is gone
            val newManager = if (manager.isDestroyed && ActivityDialogs.currentActivity is FragmentActivity) {
                val activity = ActivityDialogs.currentActivity as FragmentActivity
                activity.supportFragmentManager
            } else {
                manager
            }
            // If the chosen manager is still destroyed, nothing is shown and null is returned.
            if (!newManager.isDestroyed) {
                when (val fragment = newManager.findFragmentByTag("AccountBottomSheetDialogFragment")) {
                    null -> {
                        newInstance(bundleBuilder.toBundle(), holder).also { newFragment ->
                            newFragment.showDialogNow(newManager)
                            result = newFragment
                        }
                    }
                    else -> {
                        // The cast throws a ClassCastException if a fragment of another type holds
                        // the same tag.
                        result = (fragment as Oe2AccountBottomSheetDialogFragment).apply {
                            setHolder(holder)
                            arguments = bundleBuilder.toBundle()
                        }
                    }
                }
            }
            return result
        }

        fun show(manager: FragmentManager) {
            showSheetWithOptions(manager, false, null)
        }

        @JvmStatic
        fun showSheet(
            manager: FragmentManager,
            showBanner: Boolean
        ) {
            showSheetWithOptions(manager, showBanner, null)
        }

        fun showSheetWithOptions(
            manager: FragmentManager,
            showBanner: Boolean,
            holder: AccountSelectionCallback?
        ) {
            // Example: with a current account set, the sheet opens in PRIMARY_CHOOSER mode with
            // that account as primary, auto-dismiss and keep-open on; with none, the primary
            // account is an empty OptionalValue.
            showOrReuse(
                manager,
                DialogArgs()
                    .setPrimaryAccounts(OptionalValue.ofNullable(ControlRegistry.getInstance().currentAccount))
                    .setAutoDismiss(true)
                    .setKeepOpen(true)
                    .setDisplayMode(ExpandableAllocationDisplayMode.PRIMARY_CHOOSER)
                    .setShowBanner(showBanner),
                holder
            )
        }
    }

    /**
     * Options object with fluent setters that each return the same instance; the private setters
     * mean values change only through these setters or the parcel constructor.
     */
    class DialogArgs() : Parcelable {

        /**
         * Reads must follow writeToParcel's order exactly: seven booleans in the same sequence,
         * then the mode name and the primary and secondary account ids.
         */
        constructor(parcel: Parcel) : this() {
            isAutoDismiss = parcel.readBoolean()
            isKeepOpen = parcel.readBoolean()
            isShowBanner = parcel.readBoolean()
            isCancelable = parcel.readBoolean()
            showHeader = parcel.readBoolean()
            isForceVisible = parcel.readBoolean()
            isEnabled = parcel.readBoolean()
            displayMode = ExpandableAllocationDisplayMode.modeByName(parcel.readString())
            // Accounts are restored by id lookup, and ofNullable gives an empty value when the
            // lookup returns null.
            primaryAccounts = OptionalValue.ofNullable(AllocationDataHolder.findAccount(parcel.readString()))
            secondaryAccounts = OptionalValue.ofNullable(AllocationDataHolder.findAccount(parcel.readString()))
        }

        var displayMode: ExpandableAllocationDisplayMode = ExpandableAllocationDisplayMode.PRIMARY_CHOOSER
            private set
        var showHeader: Boolean = false
            private set
        var primaryAccounts: OptionalValue = OptionalValue.empty()
            private set
        var secondaryAccounts: OptionalValue = OptionalValue.empty()
            private set
        var isEnabled: Boolean = true
            private set
        var isForceVisible: Boolean = false
            private set
        var isAutoDismiss: Boolean = false
            private set
        var isKeepOpen: Boolean = false
            private set
        var isCancelable: Boolean = false
            private set
        var isShowBanner: Boolean = false
            private set

        fun setDisplayMode(displayMode: ExpandableAllocationDisplayMode) = apply {
            this.displayMode = displayMode
        }

        fun setShowHeader(showHeader: Boolean) = apply {
            this.showHeader = showHeader
        }

        fun setEnabled(enabled: Boolean) = apply {
            isEnabled = enabled
        }

        fun setForceVisible(forceVisible: Boolean) = apply {
            isForceVisible = forceVisible
        }

        fun setAutoDismiss(autoDismiss: Boolean) = apply {
            isAutoDismiss = autoDismiss
        }

        fun setKeepOpen(keepOpen: Boolean) = apply {
            isKeepOpen = keepOpen
        }

        fun setCancelable(cancelable: Boolean) = apply {
            isCancelable = cancelable
        }

        fun setShowBanner(showBanner: Boolean) = apply {
            isShowBanner = showBanner
        }

        fun setPrimaryAccounts(primaryAccounts: OptionalValue) = apply {
            this.primaryAccounts = primaryAccounts
        }

        fun setSecondaryAccounts(secondaryAccounts: OptionalValue) = apply {
            this.secondaryAccounts = secondaryAccounts
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            with(parcel) {
                this.writeBoolean(isAutoDismiss)
                this.writeBoolean(isKeepOpen)
                this.writeBoolean(isShowBanner)
                this.writeBoolean(isCancelable)
                this.writeBoolean(showHeader)
                this.writeBoolean(isForceVisible)
                this.writeBoolean(isEnabled)
                this.writeString(displayMode.name)
                // Only the account id is written, or null for an empty value; the cast assumes the
                // optional holds an Account.
                this.writeString(primaryAccounts.map { (it as Account).accountId() }.orElse(null) as String?)
                this.writeString(secondaryAccounts.map { (it as Account).accountId() }.orElse(null) as String?)
            }
        }

        /**
         * The whole options object is stored under "impact.account.dialog.data", one entry per
         * bundle.
         */
        fun toBundle(): Bundle {
            return Bundle().also { bundle ->
                bundle.putParcelable("impact.account.dialog.data", this)
            }
        }

        /**
         * Named CREATOR because Parcelable requires a creator with that name to rebuild DialogArgs
         * from a parcel.
         */
        companion object CREATOR : Parcelable.Creator<DialogArgs> {

            override fun createFromParcel(parcel: Parcel) = DialogArgs(parcel)

            override fun newArray(size: Int) = arrayOfNulls<DialogArgs>(size)

        }
    }
}

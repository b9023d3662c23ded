/*
 * Shows a bottom sheet where the user types a name to create a watchlist through a
 * WatchlistAddViewModel subscription, with a second button that leaves for a watchlist management
 * screen. show() is the entry point: it passes the opened-from-manage-screen flag, which
 * createSubscription later reads back from the arguments. onViewCreated wires the input, both
 * buttons and a collector of the subscription's resultFlow. Each result is cleared and the input
 * emptied. Success posts a snackbar and a fragment result and dismisses the sheet, while failure
 * shows the message inside the sheet.
 */
package atws.fragment.newwatchlist

import atws.app.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import atws.activity.base.BaseFragmentLogic
import atws.activity.ccpcloud.WatchlistLibraryWebAppActivity
import atws.activity.ccpcloud.WatchlistLibraryWebAppSubscription
import atws.activity.quotes.managewatchlist.ManageWatchlistsActivity
import atws.fragment.addtowatchlists.AddToWatchlistsUtils
import atws.shared.activity.base.BaseSubscription
import atws.shared.ccpcloud.WatchlistToCcpStorageMgr
import atws.shared.util.BaseUIUtil
import atws.ui.TwsBottomSheetDialogFragmentWithSubscription
import control.FeatureFlags
import app.watchlist.add.WatchlistAddViewModel
import ui.input.TextInputConfig
import ui.input.TextInputViewHolder
import kotlinx.coroutines.launch
import utils.TextFormatter

internal class NewWatchlistBottomSheetFragment : TwsBottomSheetDialogFragmentWithSubscription<WatchlistAddViewModel>() {

    override fun getPageState(): BaseFragmentLogic = fragmentLogic()

    companion object {
        private const val FRAGMENT_TAG = "NewWatchlistBottomSheetFragment"
        private const val IS_OPENED_FROM_MANAGE_WATCHLIST_SCREEN_KEY = "IS_OPENED_FROM_MANAGE_WATCHLIST_SCREEN"

        @JvmStatic
        fun show(fragmentManager: FragmentManager, isOpenedFromManageScreen: Boolean) {
            // Only one sheet can exist under this tag, so a second call, such as from a double
            // tap, does nothing while one is already shown.
            if (fragmentManager.findFragmentByTag(FRAGMENT_TAG) == null) {
                val fragment = NewWatchlistBottomSheetFragment()
                fragment.arguments = bundleOf(IS_OPENED_FROM_MANAGE_WATCHLIST_SCREEN_KEY to isOpenedFromManageScreen)
                fragment.show(fragmentManager, FRAGMENT_TAG)
            }
        }
    }

    /**
     * requireArguments throws if the fragment was created without show(), because only show() sets
     * the bundle.
     */
    override fun createSubscription(key: BaseSubscription.SubscriptionKey) =
        WatchlistAddViewModel(key, requireArguments().getBoolean(IS_OPENED_FROM_MANAGE_WATCHLIST_SCREEN_KEY))

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.bottom_sheet_new_watchlist_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tapping the sheet's background hides the keyboard; the same view anchors failure
        // snackbars below.
        val wrapper = view.requireViewById<View>(R.id.wrapper).apply {
            setOnClickListener { v -> TextFormatter.hideKeyboard(activity, v) }
        }

        val inputViewHolder = TextInputViewHolder(view.requireViewById(R.id.name_input_wrapper))
        val config = TextInputConfig.createClearable(requireActivity()) {
            TextFormatter.hideKeyboard(activity, this.view)
        }
        inputViewHolder.bind(config)

        // The flag is read once per view creation and is used for both the button's target and its
        // visibility.
        val useWatchlistLibraryDesignedManageScreen = FeatureFlags.isWatchlistLibraryEnabled()

        val button = view.requireViewById<Button>(R.id.new_watchlist_lib_button)
        button.setOnClickListener {
            activity?.also {
                // With the flag on, the native manage screen opens; with it off, the web library
                // opens on its user tab.
                if (useWatchlistLibraryDesignedManageScreen)
                    ManageWatchlistsActivity.start(it)
                else
                    it.startActivity(
                        WatchlistLibraryWebAppActivity.newIntent(it,
                            WatchlistLibraryWebAppSubscription.ScreenOpenMode.FROM_MONITOR, WatchlistToCcpStorageMgr.LibraryTab.USER))
                dismiss()
            }
        }
        // && binds tighter than ||, so the button is hidden when the subscription auto-dismisses,
        // or when the flag is off and adding is not allowed. With the flag on and no auto-dismiss,
        // it stays visible whatever canAddToWatchlist returns.
        button.visibility = if (requireSubscription().isAutoDismiss || !useWatchlistLibraryDesignedManageScreen &&
            !AddToWatchlistsUtils.canAddToWatchlist()) View.GONE else View.VISIBLE

        view.requireViewById<Button>(R.id.ok_button).setOnClickListener { v ->
            TextFormatter.hideKeyboard(activity, v)
            // The outcome arrives later through resultFlow, not from this call.
            requireSubscription().addToWatchlist(inputViewHolder.text)
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is started; it is cancelled on stop and starts
            // again on the next start.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                requireSubscription().resultFlow.collect {
                    it?.also {
                        // Clearing the result first keeps the same result from being handled twice
                        // if the flow keeps its last value and collection restarts.
                        requireSubscription().clearResult()
                        TextFormatter.hideKeyboard(activity, this@NewWatchlistBottomSheetFragment.view)
                        inputViewHolder.text = null
                        if (it.isSuccess) {
                            // This success message is anchored on the activity's root, so it stays
                            // visible after the sheet is dismissed.
                            BaseUIUtil.showSnackbarMessage(requireActivity(), requireActivity().requireViewById(R.id.snackbar_root), it.message, true)
                            // The empty bundle is only a signal to listeners registered under this
                            // tag.
                            parentFragmentManager.setFragmentResult(FRAGMENT_TAG, bundleOf())
                            dismiss()
                        } else {
                            BaseUIUtil.showSnackbarMessage(requireActivity(), wrapper, it.message, false)
                        }
                    }
                }
            }
        }
    }
}

/*
 * Shows a bottom sheet with two choices, adding to a watchlist or saving the screener, and reports
 * the pick to the parent fragment manager. Callers open it through show, which stores the
 * watchlist flag in the arguments. onViewCreated reads the flag back to pick the title color and
 * to decide whether the watchlist panel takes taps. A tap dismisses the sheet and posts a fragment
 * result under the tag as request key, with the chosen item id stored under
 * SCREENER_SAVE_MENU_ITEM_ID.
 */
package atws.activity.screenersv2

import atws.app.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import atws.shared.ui.TwsBottomSheetDialogFragment
import atws.shared.util.BaseUIUtil

class ScreenerSaveMenuBottomSheetDialogFragment() : TwsBottomSheetDialogFragment() {

  companion object {
    fun show(fragmentManager: FragmentManager, allowAddToWatchlist: Boolean) {
      // A sheet already attached under the tag blocks a second one, so repeated calls show at most
      // one sheet.
      if (fragmentManager.findFragmentByTag(TAG) == null)
        ScreenerSaveMenuBottomSheetDialogFragment().apply {
          arguments = Bundle().apply {
            putBoolean(ALLOW_ADD_TO_WATCHLIST, allowAddToWatchlist)
          }
        }.show(fragmentManager, TAG)
    }

    private fun onAddToWatchlistClicked(fragment: ScreenerSaveMenuBottomSheetDialogFragment) {
      // The result goes to parentFragmentManager, so the receiver must register its result
      // listener there, using this fragment's tag string as the request key.
      fragment.dismiss()
      fragment.parentFragmentManager.setFragmentResult(TAG, bundleOf(SCREENER_SAVE_MENU_ITEM_ID to ScreenerSaveMenuItem.ADD_TO_WATCHLIST.id))
    }

    private fun onSaveScreenerClicked(fragment: ScreenerSaveMenuBottomSheetDialogFragment) {
      fragment.dismiss()
      fragment.parentFragmentManager.setFragmentResult(TAG, bundleOf(SCREENER_SAVE_MENU_ITEM_ID to ScreenerSaveMenuItem.SAVE_SCREENER.id))
    }
    
    const val SCREENER_SAVE_MENU_ITEM_ID = "SCREENER_SAVE_MENU_ITEM_ID"
    private const val TAG = "ScreenerSaveMenuBottomSheetDialogFragment"
    private const val ALLOW_ADD_TO_WATCHLIST = "ALLOW_ADD_TO_WATCHLIST"
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    val allowAddToWatchlist = requireArguments().getBoolean(ALLOW_ADD_TO_WATCHLIST)

    val primaryColor = BaseUIUtil.getThemeColor(view.context, if (allowAddToWatchlist) R.attr.positive_text_color else R.attr.options_button_color)
    view.requireViewById<TextView>(R.id.addToWatchlistTitle).setTextColor(primaryColor)
    view.requireViewById<TextView>(R.id.addToSavedSelvetroTitle).setTextColor(primaryColor)

    view.requireViewById<ViewGroup>(R.id.addToWatchlistPanel).apply {
      // setOnClickListener makes the view clickable, so isClickable must be assigned after it for
      // the false case to hold.
      setOnClickListener { onAddToWatchlistClicked(this@ScreenerSaveMenuBottomSheetDialogFragment) }
      // The panel stays visible but ignores taps when adding to a watchlist is not allowed
      isClickable = allowAddToWatchlist
    }

    view.requireViewById<View>(R.id.saveScreenerButton).setOnClickListener { onSaveScreenerClicked(this@ScreenerSaveMenuBottomSheetDialogFragment) }
  }

  override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return inflater.inflate(R.layout.screener_save_menu_bottom_sheet, container, false)
  }
}

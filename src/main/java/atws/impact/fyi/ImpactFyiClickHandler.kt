/*
 * Routes clicks on notification items by their origin. Row clicks go back to the adapter together
 * with the extra data. Any other origin opens ImpactDisclaimerBottomSheetDialog with the given
 * disclaimer text on the hosting activity, and when there is no activity an error is logged
 * instead.
 */
package atws.impact.fyi

import androidx.fragment.app.FragmentActivity
import atws.shared.activity.base.BaseSubscription
import atws.shared.fyi.BaseFyiTableModelAdapter
import app.fyi.FyiSubscription
import utils.Logger

class ImpactFyiClickHandler(key: BaseSubscription.SubscriptionKey) : FyiSubscription(key) {

    override fun onItemClicked(
        adapter: BaseFyiTableModelAdapter,
        disclaimerText: String,
        origin: BaseFyiTableModelAdapter.Origin,
        extraData: String?
    ) {
        // Row clicks go to the adapter; any other origin shows the disclaimer sheet
        if (origin == BaseFyiTableModelAdapter.Origin.ROW_CLICK) {
            adapter.handleItemClick(origin, extraData)
        } else {
            // A null activity passes through the nullable cast and leads to the logging branch
            // below.
            val fragmentActivity: FragmentActivity? = getActivity() as ImpactNotificationActivity?
            if (fragmentActivity != null) {
                // The sheet is shown through the activity's support fragment manager with an empty
                // tag.
                ImpactDisclaimerBottomSheetDialog.newInstance(disclaimerText)
                    .show(
                        fragmentActivity.supportFragmentManager,
                        ""
                    )
            } else {
                Logger.error("Disclaimer cannot be displayed due to missing activity.")
            }
        }
    }
}

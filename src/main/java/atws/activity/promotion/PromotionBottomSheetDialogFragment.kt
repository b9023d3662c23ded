/*
 * Shows a bottom sheet that hosts the promotion web app as a child fragment. The companion's
 * showPromotion copies the app-open parameters into the dialog's arguments. onViewCreated reads
 * "push_type" and "campaign_params" back out of those arguments, builds a WebAppContext around the
 * promotion link, and hands it to a PromotionWebAppFragment. The dialog needs arguments before its
 * view is created, because requireArguments throws when none were set.
 */
package atws.activity.promotion

import atws.app.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import atws.shared.app.AppStartupParamsMgr
import atws.shared.ui.TwsBottomSheetDialogFragment
import atws.shared.util.LinksUtils
import atws.shared.web.WebAppContext

class PromotionBottomSheetDialogFragment : TwsBottomSheetDialogFragment() {

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.promotion_bottom_sheet_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val webContext = WebAppContext().apply {
            setUrl(LinksUtils.promotionLink())
            // If the app-open parameters had no "push_type" key, getString yields null, and that
            // null is what gets passed on.
            setPushType(requireArguments().getString("push_type"))
            setExtraParams(mapOf("campaign_params" to requireArguments().getString("campaign_params")))
            setShowInDialog(true)
        }

        val newFragment = PromotionWebAppFragment().apply {
            arguments = Bundle().apply {
                putParcelable("atws.activity.webapp.url.data", webContext)
            }
        }
        // The child is added only on first creation. After recreation the child fragment manager
        // restores the existing child, and adding it again would stack a second web app in the
        // container.
        if (savedInstanceState == null) childFragmentManager.beginTransaction().apply {
            add(R.id.webAppFragmentContainer, newFragment)
        }.commit()
    }

    companion object {
        /**
         * Shows the dialog with the app open parameters as its arguments.
         */
        @JvmStatic
        fun showPromotion(fragmentManager: FragmentManager) {
            val bundle = Bundle()
            // Every parameter becomes a string argument. An empty map gives an empty bundle, so
            // both keys later read as null.
            val params: Map<String, String> = AppStartupParamsMgr.instance().appOpenParams()
            for ((key, value) in params) {
                bundle.putString(key, value)
            }
            val fragment = PromotionBottomSheetDialogFragment()
            fragment.arguments = bundle

            fragment.show(fragmentManager, "promotion")
        }
    }
}

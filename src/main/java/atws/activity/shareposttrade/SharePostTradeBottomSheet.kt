/*
 * Presents a bottom sheet that hosts the share-email web app. showSheet puts a WebAppContext
 * carrying the contract id, model code and side into the arguments. On first creation,
 * onViewCreated hands those arguments to a child SharePostTradeWebAppFragment. onDestroy
 * unsubscribes that child's subscription, and the child closes the sheet through dismissSheet.
 */
package atws.activity.shareposttrade

import atws.app.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import atws.shared.ui.TwsBottomSheetDialogFragment
import atws.shared.util.ThemeUtil
import atws.shared.web.WebAppContext
import control.AppType
import control.OrderSide

class SharePostTradeBottomSheet : TwsBottomSheetDialogFragment() {

    /**
     * Only the impact app type with an attached context picks the dark or light sheet theme. Any
     * other case, including a null context, uses the base theme.
     */
    override fun getTheme(): Int {
        return if (AppType.impact()) {
            context?.let {
                when (ThemeUtil.isDarkTheme(it)) {
                    true -> R.style.SharePostTradeBottomSheetDialogThemeDark
                    false -> R.style.SharePostTradeBottomSheetDialogThemeLight
                }
            } ?: super.getTheme()
        } else {
            super.getTheme()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // After a restore, the child fragment manager re-adds the child itself, so adding it again
        // here would create a duplicate.
        if (savedInstanceState == null) {
            val args = this.requireArguments()
            val contentFrag = SharePostTradeWebAppFragment()
            // The child gets its own Bundle holding every argument of the sheet, including the
            // WebAppContext.
            val fragmentArgs = Bundle().apply {
                putAll(args)
            }
            contentFrag.arguments = fragmentArgs
            childFragmentManager.beginTransaction()
                    .add(R.id.BottomSheetContainer, contentFrag, "SharePostTradeWebAppFragment")
                    .commit()
        }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.share_posttrade_bottomsheet, container, false)

    /**
     * Any retained SharePostTradeWebAppFragment child has its subscription ended here, because
     * that fragment keeps it alive when only its view is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()

        childFragmentManager.fragments.forEach { fragments ->
            (fragments as? SharePostTradeWebAppFragment)?.subscription?.unsubscribe(true)
        }
    }

    /**
     * Allowing state loss lets the web app close the sheet even after the host's state has been
     * saved, without throwing.
     */
    fun dismissSheet() = dismissAllowingStateLoss()

    companion object {

        // Maps order side codes to web app side names. Any other code gives a null side.
        private val sideNames = mapOf(Pair('B', "buy"), Pair('S', "sell"))

        @JvmStatic
        fun showSheet(fragmentManager: FragmentManager, conid: Int, orderSide: OrderSide, modelCode: String?) {
            val sheet = SharePostTradeBottomSheet()
            val args = Bundle()
            // For example, a sell order passes the side as "sell".
            val webAppContext = WebAppContext().webAppName("share-email").conid(conid).modelCode(modelCode).side(sideNames[orderSide.code()])
            args.putParcelable("atws.activity.webapp.url.data", webAppContext)
            sheet.arguments = args
            sheet.show(fragmentManager, "SharePostTradeBottomSheet")
        }
    }
}

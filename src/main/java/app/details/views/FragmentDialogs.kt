package app.details.views

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import atws.app.R
import atws.impact.promo.ImpactPromoBottomSheetDialogFragment
import atws.impact.promo.ImpactPromoWebAppType
import control.ControlRegistry

/**
 * The options-permission dialogs of the search and details screens. A session without options
 * trading ("options" not among the allowed features) is offered the Impact promo sheet that asks
 * for the permission; once that request page has been shown in this session the request counts as
 * made and the promo shows its pending state. A restricted account ("optionsRestricted") can't ask:
 * it gets the fallback sheet.
 */
class FragmentDialogs {

    /** What requestOptionsPermissions runs: show the request page, the pending page, or the fallback. */
    class PermissionRequestCallbacks(val onRequest: Runnable, val onPending: Runnable, val onFallback: Runnable)

    /** What PromoHelper.show runs: show the request page, the pending page, or dismiss the promo (options allowed). */
    class PromoCallbacks(val onRequest: Runnable, val onPending: Runnable, val onDismiss: Runnable)

    /** Picks the promo for the session's options permission. */
    class PromoHelper {
        fun show(activity: FragmentActivity, callbacks: PromoCallbacks) {
            val features = ControlRegistry.getInstance().allowedFeatures()
            when {
                features.optionsEnabled() -> callbacks.onDismiss.run()
                features.optionsRestricted() -> showPromoFallbackSheet(activity.supportFragmentManager)
                optionsRequested -> callbacks.onPending.run()
                else -> callbacks.onRequest.run()
            }
        }
    }

    /** Options can't be asked for on this account: says so, with one button that closes it. */
    class PromoFallbackDialog : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.OPTIONS)
                .setMessage(R.string.OPTIONS_NOT_AVAILABLE)
                .setPositiveButton(R.string.OK, null)
                .create()
    }

    companion object {
        private const val PROMO_TAG = "ImpactPromo"
        private const val FALLBACK_TAG = "OptionsPromoFallback"

        @Volatile
        private var optionsRequested = false

        @JvmField
        val promoHelper = PromoHelper()

        @JvmStatic
        fun requestOptionsPermissions(activity: FragmentActivity, callbacks: PermissionRequestCallbacks) {
            val features = ControlRegistry.getInstance().allowedFeatures()
            when {
                features.optionsEnabled() -> {}
                features.optionsRestricted() -> callbacks.onFallback.run()
                optionsRequested -> callbacks.onPending.run()
                else -> callbacks.onRequest.run()
            }
        }

        @JvmStatic
        fun showImpactPromo(fm: FragmentManager, type: ImpactPromoWebAppType) {
            dismissImpactPromo(fm)
            if (type == ImpactPromoWebAppType.OPTIONS_REQUEST) {
                optionsRequested = true
            }
            ImpactPromoBottomSheetDialogFragment.newInstance(type).show(fm, PROMO_TAG)
        }

        @JvmStatic
        fun dismissImpactPromo(fm: FragmentManager) {
            (fm.findFragmentByTag(PROMO_TAG) as? DialogFragment)?.dismissAllowingStateLoss()
        }

        @JvmStatic
        fun showOptionsPermissionSheet(fm: FragmentManager, type: ImpactPromoWebAppType) = showImpactPromo(fm, type)

        @JvmStatic
        fun showPromoFallbackSheet(fm: FragmentManager) {
            if (fm.findFragmentByTag(FALLBACK_TAG) == null) {
                PromoFallbackDialog().show(fm, FALLBACK_TAG)
            }
        }

        /** The options dialog of the search's options redirect (options not allowed): the promo in its current state. */
        @JvmStatic
        fun show(fm: FragmentManager) {
            showImpactPromo(fm, if (optionsRequested) ImpactPromoWebAppType.OPTIONS_PENDING else ImpactPromoWebAppType.OPTIONS_REQUEST)
        }
    }
}

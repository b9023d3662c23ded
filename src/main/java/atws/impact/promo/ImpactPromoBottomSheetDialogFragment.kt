/*
 * Shows the promo web app in a bottom sheet. newInstance puts the promo type in the arguments, the
 * inflated layout supplies R.id.container, and onViewCreated adds an ImpactPromoWebAppFragment
 * there with the same arguments bundle.
 */
package atws.impact.promo

import atws.app.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import atws.shared.ui.TwsBottomSheetDialogFragment

class ImpactPromoBottomSheetDialogFragment : TwsBottomSheetDialogFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Skipped on recreation, because the child fragment manager restores the child itself and
        // a second add would stack a duplicate.
        if (savedInstanceState == null) {
            val fragment = ImpactPromoWebAppFragment().apply { arguments = this@ImpactPromoBottomSheetDialogFragment.arguments }
            childFragmentManager.beginTransaction()
                .add(R.id.container, fragment).commit()
        }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.item_layout_impact_promo_web_app, container, false)
        return view
    }

    companion object {
        fun newInstance(promoType: ImpactPromoWebAppType) : ImpactPromoBottomSheetDialogFragment {
            return ImpactPromoBottomSheetDialogFragment().apply {
                arguments = Bundle().apply {
                    // This key must match the one ImpactPromoWebAppFragment reads in
                    // createSubscription.
                    putSerializable("promoType", promoType)
                }
            }
        }
    }
}

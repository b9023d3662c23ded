package atws.shared.activity.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import atws.shared.auth.token.PartnerRegion
import atws.shared.auth.token.RegionToken
import atws.shared.ui.TwsBottomSheetDialogFragment
import regions.RegionName

/**
 * The partner login's region sheet: one row for each region of the partner build; a tap hands the
 * region to the listener and closes the sheet.
 */
class SelectRegionBottomSheetDialogFragment : TwsBottomSheetDialogFragment() {

    interface RegionSelectedListener {
        fun onRegionSelected(region: RegionToken?)
    }

    private var regionListener: RegionSelectedListener? = null

    fun setRegionListener(listener: RegionSelectedListener?) {
        regionListener = listener
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rows = LinearLayout(inflater.context)
        rows.orientation = LinearLayout.VERTICAL
        val padding = Math.round(16 * inflater.context.resources.displayMetrics.density)
        rows.setPadding(padding, padding, padding, padding)
        for (partnerRegion in PartnerRegion.all()) {
            val region = RegionToken.from(RegionName(partnerRegion.code()))
            val row = TextView(inflater.context)
            row.text = region.getRegionName()
            row.textSize = 18f
            row.setPadding(0, padding / 2, 0, padding / 2)
            row.setOnClickListener {
                dismiss()
                regionListener?.onRegionSelected(region)
            }
            rows.addView(row)
        }
        return rows
    }

    companion object {
        @JvmStatic
        fun newInstance() = SelectRegionBottomSheetDialogFragment()
    }
}

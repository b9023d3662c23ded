/*
 * Supplies the maintenance bottom sheet with its icon and theme color, leaving the rest to
 * BaseMaintenanceBottomSheetFragment; create() builds a new instance typed as
 * TwsBottomSheetDialogFragment.
 */
package atws.impact.login

import atws.app.R
import android.content.Context
import atws.shared.activity.login.BaseMaintenanceBottomSheetFragment
import atws.shared.ui.TwsBottomSheetDialogFragment
import atws.shared.util.BaseUIUtil

class ImpactMaintenanceBottomSheetFragment : BaseMaintenanceBottomSheetFragment() {

    override fun getLayoutResId(): Int {
        return R.drawable.maintenance_icon
    }

    override fun getThemeColor(context: Context): Int {
        // The color is read from the MaintenanceBottomSheetThemeColor attribute of the given
        // context's theme.
        return BaseUIUtil.getThemeColor(context, R.attr.MaintenanceBottomSheetThemeColor)
    }

    companion object {
        fun create(): TwsBottomSheetDialogFragment {
            return ImpactMaintenanceBottomSheetFragment()
        }
    }
}

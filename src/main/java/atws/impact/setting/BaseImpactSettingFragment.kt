/*
 * Base for the impact settings screens: it creates the shared ImpactSettingLogic when preferences
 * are built, routes dialog id 129 to it, and renders preferences with
 * BaseImpactSettingFragmentAdapter.
 */
package atws.impact.setting

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import androidx.preference.PreferenceScreen
import androidx.recyclerview.widget.RecyclerView
import atws.activity.config.BaseCommonSettingFragment
import logic.ImpactSettingLogic

abstract class BaseImpactSettingFragment : BaseCommonSettingFragment() {
    lateinit var m_logic: ImpactSettingLogic

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Subclasses must call this first, because m_logic is lateinit and any use before it,
        // including createDialog, throws.
        m_logic = ImpactSettingLogic(this)
    }

    override fun createDialog(dialogId: Int, replyId: Bundle?, activity: Activity): Dialog? {
        // Any other dialog id yields null.
        return if (dialogId == 129) m_logic.createDialog(activity) else null
    }

    override fun onCreateAdapter(preferenceScreen: PreferenceScreen): RecyclerView.Adapter<*> {
        return BaseImpactSettingFragmentAdapter(preferenceScreen)
    }
}

package atws.impact.setting

import android.annotation.SuppressLint
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceGroupAdapter
import androidx.preference.PreferenceViewHolder

/** The impact settings' rows: each row that is not a group has its dividers. */
@SuppressLint("RestrictedApi")
class BaseImpactSettingFragmentAdapter(group: PreferenceGroup) : PreferenceGroupAdapter(group) {
    override fun onBindViewHolder(holder: PreferenceViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        if (getItem(position) !is PreferenceGroup) {
            holder.setDividerAllowedAbove(true)
            holder.setDividerAllowedBelow(true)
        }
    }
}

/*
 * A list preference whose summary line can be overridden by valueText; when valueText is null, the
 * summary bound by ListPreference is left as it is.
 */
package atws.impact.setting

import atws.app.R
import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.ListPreference
import androidx.preference.PreferenceViewHolder

class ImpactColorListPreference(context: Context, attrs: AttributeSet) : ListPreference(context, attrs) {

    var valueText: String? = null

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val vt = valueText
        // The bound layout must hold a TextView with id summary, or the cast fails.
        if (vt != null) {
            (holder.findViewById(R.id.summary) as TextView).setText(vt)
        }
    }
}

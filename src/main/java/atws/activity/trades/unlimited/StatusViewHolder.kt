package atws.activity.trades.unlimited

import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import atws.app.R
import atws.activity.trades.unlimited.UnlimitedTradesSubscription.RequestState
import resources.ResourceStrings

/**
 * The banner of the unlimited trades page that tells why the trades didn't come (the server failed,
 * the sign-in to it failed, its day change is running); hidden otherwise.
 */
class StatusViewHolder(view: View, bannerId: Int) {
    private val banner: View? = view.findViewById(bannerId)

    fun bind(owner: LifecycleOwner, requestState: LiveData<RequestState>) {
        requestState.observe(owner) { state -> show(textOf(state)) }
    }

    private fun show(text: String?) {
        val banner = banner ?: return
        banner.visibility = if (text == null) View.GONE else View.VISIBLE
        if (text != null) {
            (banner as? TextView ?: banner.findViewById<TextView?>(R.id.title))?.text = text
        }
    }

    companion object {
        fun textOf(state: RequestState?): String? = when (state) {
            RequestState.FAILED_BACKEND -> ResourceStrings.getString(R.string.TRADES_STATUS_FAILED)
            RequestState.FAILED_SSO -> ResourceStrings.getString(R.string.TRADES_STATUS_SSO_FAILED)
            RequestState.MIDNIGHT -> ResourceStrings.getString(R.string.TRADES_STATUS_MIDNIGHT)
            else -> null
        }
    }
}

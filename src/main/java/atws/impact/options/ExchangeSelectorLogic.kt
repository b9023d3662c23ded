/*
 * Drives an exchange picker. The host passes the current exchange and the choices through
 * updateExchanges, and a tap on the root view opens a bottom sheet listing them. A tap on a row
 * broadcasts the chosen name locally and closes the sheet. The result reaches the host only
 * through a receiver given to registerReceiver, which must be paired with unregisterReceiver. The
 * list and the current exchange travel to the sheet as fragment arguments, not shared fields, so
 * the sheet rebuilds its adapter from them.
 */
package atws.impact.options

import atws.app.R
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import atws.shared.ui.TwsBottomSheetDialogFragment
import atws.shared.util.BaseUIUtil
import resources.ResourceStrings
import common.StringUtils
import utils.Logger

class ExchangeSelectorLogic(
    private val componentRootView: View,
    private val childFragmentManager: FragmentManager,
) {

    /**
     * Null until updateExchanges runs; while it is null or empty, the root click does nothing.
     */
    private var exchanges: List<String>? = null
    private var currentExchange: String? = null
    private var exchangeTextView: TextView? = null

    init {
        componentRootView.setOnClickListener {
            exchanges?.let { exchanges ->
                if (exchanges.isNotEmpty()) {
                    // A new sheet is shown on each tap. Its arguments carry a copy of the list as
                    // an ArrayList, the type putStringArrayList requires.
                    ExchangeSelectorDialogFragment().apply {
                        arguments = Bundle().apply {
                            putStringArrayList(exchangesListKey, ArrayList(exchanges))
                            putString(currentExchangeKey, currentExchange)
                        }
                    }.show(childFragmentManager, bottomSheetTag)
                }
            }
        }
    }

    fun updateExchanges(curExch: String, exchangesList: List<String>) {
        exchanges = exchangesList
        currentExchange = curExch

        // Looked up once on the first call and then reused.
        exchangeTextView = exchangeTextView ?: componentRootView.findViewById(R.id.exchange_code)
        exchangeTextView?.text = curExch
    }

    fun setVisible(value: Boolean) {
        // The helper is called only when the requested state differs from whether the view is
        // VISIBLE. For example, an INVISIBLE view asked to hide is left as it is.
        if ((componentRootView.visibility == View.VISIBLE) != value) {
            BaseUIUtil.setVisibleOrGone(componentRootView, value)
        }
    }

    fun registerReceiver(receiver: BroadcastReceiver) {
        // The filter matches only the private action that the rows broadcast, so the receiver gets
        // only exchange selections.
        LocalBroadcastManager.getInstance(componentRootView.context).registerReceiver(receiver, IntentFilter(exchangeSelectedAction))
    }

    fun unregisterReceiver(receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(componentRootView.context).unregisterReceiver(receiver)
    }

    class ExchangeSelectorDialogFragment : TwsBottomSheetDialogFragment() {
        private var exchangeList: RecyclerView? = null

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            exchangeList = view.findViewById(R.id.options_exchange_list)

            exchangeList?.let { list ->
                val exchanges = arguments?.getStringArrayList(exchangesListKey) ?: ArrayList()
                val current = arguments?.getString(currentExchangeKey) ?: ""
                list.adapter = ExchangeAdapter(exchanges, current)
            }
        }

        fun createSheetView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater.inflate(R.layout.exchange_selector_bottom_sheet_layout, container, false)
        }

        inner class ExchangeAdapter(
            private val exchangesNames: List<String>,
            private val currentExchange: String,
        ) : RecyclerView.Adapter<ExchangeViewHolder>() {

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExchangeViewHolder {
                return ExchangeViewHolder(layoutInflater.inflate(R.layout.exchange_view_holder, parent, false))
            }

            override fun getItemCount(): Int {
                return exchangesNames.size
            }

            override fun onBindViewHolder(holder: ExchangeViewHolder, position: Int) {
                val exchangeName = exchangesNames[position]

                holder.getNameView()?.text = exchangeName
                // The check mark and selected state follow the current exchange passed in. The
                // status label below depends only on whether the row is the SMART exchange.
                holder.setSelectedState(StringUtils.isEqual(exchangeName, currentExchange))
                holder.updateStatusLabel()
            }
        }

        inner class ExchangeViewHolder(containerView: View) : RecyclerView.ViewHolder(containerView) {

            private var nameTextView: TextView? = null
            private var checkIcon: ImageView? = null
            private var statusTextView: TextView? = null

            init {
                // The listener reads nameTextView at click time, so it sees the view assigned just
                // below. The extra is put as the row's CharSequence text, which receivers read
                // under selectedExchangeKey.
                containerView.setOnClickListener { clickedView ->
                    LocalBroadcastManager.getInstance(clickedView.context).sendBroadcast(
                        Intent(exchangeSelectedAction).apply {
                            putExtra(selectedExchangeKey, nameTextView?.text)
                        }
                    )

                    dismissAllowingStateLoss()
                }

                nameTextView = containerView.findViewById(R.id.items_text)
                checkIcon = containerView.findViewById(R.id.items_icon)
                statusTextView = containerView.findViewById(R.id.items_status)
            }

            fun getNameView(): TextView? = nameTextView

            /**
             * True when the row's shown name equals smartExchange, whichever exchange is current.
             */
            fun isCurrentExchange(): Boolean = Logger.isEqual(nameTextView?.text?.toString(), smartExchange)

            fun setSelectedState(isSelected: Boolean) {
                BaseUIUtil.setVisibleOrGone(checkIcon, isSelected)
                itemView.isSelected = isSelected
            }

            fun updateStatusLabel() {
                if (isCurrentExchange()) {
                    statusTextView?.run {
                        text = Html.fromHtml(ResourceStrings.getString(2132084296))
                        visibility = View.VISIBLE
                    }
                } else {
                    statusTextView?.visibility = View.GONE
                }
            }
        }
    }

    companion object {
        private val bottomSheetTag = "ExchangeSelectorBottomSheet"

        private val currentExchangeKey = "CurrentExchange"
        private val exchangesListKey = "ExchangesList"
        /**
         * Public so that receivers can read the selected name from the broadcast intent.
         */
        val selectedExchangeKey = "SelectedExchange"

        private val exchangeSelectedAction = "EXCHANGE_SELECTED_ACTION"
        val smartExchange = "SMART"
    }
}

/*
 * Shows order-status descriptions as a divided vertical list. It needs no live data, so its
 * subscription is the shared null one and onCreateGuarded2 does nothing. After createViewGuarded
 * inflates the layout, onViewCreatedGuarded finds the list, attaches a new OrderStatusAdapter and
 * adds a divider drawn with the list_divider drawable.
 */
package atws.impact.orders.orderstatus

import atws.app.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import atws.activity.base.BaseFragment
import atws.shared.activity.base.BaseSubscription

import orderstatus.OrderStatusAdapter

class ImpactOrderStatusDescriptionFragment : BaseFragment<BaseSubscription>() {
    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any?) =
        BaseSubscription.NULL_SUBSCRIPTION

    override fun onCreateGuarded2(savedInstanceState: Bundle?) {
        // Nothing to set up before the view is created.
    }

    override fun createViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view is not attached to the container here because the fragment manager attaches it.
        return inflater.inflate(R.layout.impact_order_status_description_fragment, container, false)
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)

        val recyclerView = view.findViewById<RecyclerView>(R.id.list)
        val adapter = OrderStatusAdapter()
        recyclerView.adapter = adapter

        val decoration = DividerItemDecoration(view.context, RecyclerView.VERTICAL)
        // The !! throws if the list_divider drawable cannot be loaded, so that resource must
        // exist.
        decoration.setDrawable(AppCompatResources.getDrawable(view.context, R.drawable.list_divider)!!)
        recyclerView.addItemDecoration(decoration)
    }
}

package alertconditions

import atws.app.R
import android.content.Context
import android.view.ViewGroup
import atws.activity.orders.orderconditions.ConditionsAdapter
import atws.activity.orders.orderconditions.IConditionItem.ConditionItemType

/** The alert conditions' rows: the order conditions' rows, and the footer that ends an alert's list. */
class AlertConditionsAdapter(context: Context, listener: ConditionListener) : ConditionsAdapter(context, listener) {

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): ConditionViewHolder =
        if (type == ConditionItemType.FOOTER.id) FooterHolder(parent, type) else super.onCreateViewHolder(parent, type)

    inner class FooterHolder(parent: ViewGroup, viewType: Int) : ConditionViewHolder(parent, R.layout.alert_conditions_footer, viewType)
}

/*
 * Shows the ASX-specific fields of a contract as a section that stays hidden until the record
 * carries them. createViewGuarded inflates the hidden container, onRecordLoaded fills it once from
 * the record, and clearRootView drops the view and resets the one-time flag so that a recreated
 * view is filled again.
 */
package atws.activity.contractdetails4.section

import atws.app.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import atws.activity.contractdetails.ContractDetailsModel
import atws.activity.contractdetails2.AsxDataSection
import atws.activity.contractdetails4.ContractDetails4BaseFragment
import atws.shared.activity.base.BaseSubscription
import atws.shared.util.BaseUIUtil
import control.FieldFilter
import control.Record
import subscription.SectionSubscription as AsxSubscription
import java.util.concurrent.atomic.AtomicBoolean

class ContractDetails4AsxFragment : ContractDetails4BaseFragment<AsxSubscription>() {
    override fun loggerName(): String = "ContractDetails4AsxFragment"
    private var sectionView: View? = null

    /**
     * Guards the one-time insertion of ASX rows, so repeated record updates add no duplicate rows.
     */
    private val inflated = AtomicBoolean(false)

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, fragLogic: ContractDetails4SectionFragLogic, contractDetailsData: ContractDetailsModel, vararg extraData: Any?): AsxSubscription {
        // The section descriptor comes from fragLogic; extraData is not used.
        return AsxSubscription(key, fragLogic, contractDetailsData, fragLogic.sectionDescriptor)
    }

    override fun onRecordLoaded(record: Record, filter: FieldFilter?) {
        val view = sectionView
        // getAndSet is evaluated last, so the flag flips only when a view and ASX fields are both
        // present; earlier updates without fields leave it false.
        if (view != null && record.asxFields != null && !inflated.getAndSet(true)) {
            val placeHolder = view.findViewById<ViewGroup>(R.id.asx_place_holder)
            AsxDataSection.addAsxFields(layoutInflater, placeHolder, R.layout.cd_section_item, record)
            BaseUIUtil.setVisibleOrGone(view, true)
        }
    }


    override fun createViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.cd4_asx_section, container, false)
        BaseUIUtil.setVisibleOrGone(view, false)
        sectionView = view
        return view
    }

    override fun clearRootView() {
        sectionView = null
        inflated.set(false)
        super.clearRootView()
    }
}

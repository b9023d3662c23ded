/*
 * Shows a clarification panel inside a contract-details section and drives it from loaded records.
 * createViewGuarded inflates the layout and builds the UI logic on its container. Each
 * onRecordLoaded picks an origin from whether the record is a position and where the section sits,
 * then either requests clarification for the record's conid or resets the panel. clearRootView
 * flushes pending work and drops the UI logic, so records that arrive afterwards do nothing. The
 * subscription is built from the frag logic's section descriptor, which must be present.
 */
package atws.activity.contractdetails4.section.crypto

import atws.app.R
import clarification.ClarificationSubscription
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import atws.activity.contractdetails.ContractDetailsModel
import atws.activity.contractdetails4.ContractDetails4BaseFragment
import atws.activity.contractdetails4.config.ContractDetails4SectionDescriptor
import atws.activity.contractdetails4.section.ContractDetails4SectionFragLogic
import atws.shared.activity.base.BaseSubscription
import atws.shared.crypto.ContractClarificationUILogic
import control.Record
import control.FieldFilter
import crypto.ContractClarificationOrigin
import portfolio.PositionUtils

class ContractDetails4ClarificationSectionFragment : ContractDetails4BaseFragment<ClarificationSubscription>() {
    fun getTitle(): String = "ContractDetails4ClarificationSectionFragment"

    /**
     * Null before the view is created and again after clearRootView; every use goes through a safe
     * call.
     */
    var uiLogic: ContractClarificationUILogic? = null

    override fun onRecordLoaded(record: Record, x: FieldFilter?) {
        record.clarificationConid.let { conid ->
            val view = PositionUtils.isPosition(record)
            val origin = originFor(view, sectionLogic.sectionPosition)

            // A blank conid or an unsupported view and section pairing clears whatever the panel
            // showed for an earlier record.
            if (conid.isNullOrBlank() || origin == null) {
                uiLogic?.reset()
            } else {
                uiLogic?.requestClarification(conid, origin)
            }
        }
    }

    override fun createViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.l_cd_section_clarification, container, false).let {
            uiLogic = ContractClarificationUILogic(it, R.id.cryptoClarificationContainer)
            it
        }
    }

    override fun clearRootView() {
        // Pending work is flushed first, because once the reference is dropped it can no longer be
        // reached.
        uiLogic?.flushPending()
        uiLogic = null
        super.clearRootView()
    }

    override fun createSubscription(
        messageHandler: BaseSubscription.SubscriptionKey,
        fragLogic: ContractDetails4SectionFragLogic,
        contractDetailsData: ContractDetailsModel,
        vararg moreData: Any?
    ): ClarificationSubscription =
        ClarificationSubscription(messageHandler, fragLogic, contractDetailsData, fragLogic.requireSectionDescriptor())

    // null means we don't show clarification in this configuration
    fun originFor(
        isPositionView: Boolean,
        sectionPosition: ContractDetails4SectionDescriptor.SectionPosition
    ): ContractClarificationOrigin? =
        when {
            // Only two pairings show clarification: a non-position view in MAIN gives CONTRACT,
            // and a position view in BOTTOM_SHEET gives POSITION. For example, a position in MAIN
            // gives null, which resets the panel.
            !isPositionView && sectionPosition == ContractDetails4SectionDescriptor.SectionPosition.MAIN ->
                ContractClarificationOrigin.CONTRACT
            isPositionView && sectionPosition == ContractDetails4SectionDescriptor.SectionPosition.BOTTOM_SHEET ->
                ContractClarificationOrigin.POSITION
            else -> null
        }
}

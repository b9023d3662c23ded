/*
 * Shows an option exercise panel in contract details with a status line and buttons to close the
 * position, exercise, or show related contracts. Each record change stores the record and parses
 * the exercise quantity. It then shows the panel only for exercisable records with a quantity
 * below 8, and builds the status text from that quantity. Each button disables itself when tapped
 * and is enabled again on resume.
 */
package atws.impact.contractdetails3.sections

import atws.app.R
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import atws.activity.contractdetails.ActivityNavigator
import atws.activity.contractdetails.ContractDetailsHost
import atws.activity.contractdetails.ContractDetailsModel
import atws.shared.activity.base.BaseSubscription
import atws.shared.util.BaseUIUtil
import atws.shared.util.UserSettings

import control.Record

import kotlin.comparisons.compareValues

import login.MaintenanceManager

import columns.ActionBarConfig
import columns.ColumnIds

import app.navigation.ServiceLocator

import control.ControlRegistry

import resources.ResourceStrings

import common.StringUtils

class ContractDetailsOptionExerciseFragment : BaseContractDetailsFragment<BaseSubscription>(),
    ContractDetailsHost {

    private var exerciseStatusView: TextView? = null
    private var record: Record? = null
    private lateinit var cdData: ContractDetailsModel
    private var closeButton: View? = null
    private var exerciseButton: View? = null
    private var relatedButton: View? = null
    /**
     * Starts at Integer.MAX_VALUE, so a record that never reports a quantity fails the below-8
     * check and keeps the panel hidden.
     */
    private var quantity: Int? = Integer.MAX_VALUE

    public override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        this.cdData = ContractDetailsModel(this.requireArguments())
        this.exerciseStatusView = view.findViewById(R.id.exercise_status_tv)

        view.findViewById<View>(R.id.left_button).also {
            it.setOnClickListener {
                this.onCloseClicked(it)
            }
            closeButton = it
        }

        view.findViewById<View>(R.id.right_button).also {
            it.setOnClickListener { this.onExerciseClicked(it) }
            exerciseButton = it
        }

        view.findViewById<View>(R.id.related_button).also {
            it.setOnClickListener { this.onRelatedClicked(it) }
            relatedButton = it
        }

        view.findViewById<View?>(R.id.help_me_decide_box)?.also {
            UserSettings.setupHelp(it, "options_help_me_decide")
        }

        view.findViewById<ImageView?>(R.id.arrow_image)?.also {
            val isRtl = BaseUIUtil.isRtl()
            it.rotationY = if (isRtl) 180f else 0f
        }
    }

    private fun onCloseClicked(view: View) {
        // Disabling on tap blocks repeated taps; onResumeGuarded enables the button again.
        closeButton?.isEnabled = false
        this.record?.let {
            val contractData = cdData
            ActivityNavigator.closePosition(
                this,
                it,
                null,
                contractData.request(),
                'B',
                true
            )
        } ?: logger().warning(".onViewCreatedGuarded can't execute close it action. No data to do it")
    }

    private fun onExerciseClicked(view: View) {
        exerciseButton?.isEnabled = false
        ActivityNavigator.exercise(this, cdData, true, logger())
    }

    private fun onRelatedClicked(view: View) {
        relatedButton?.isEnabled = false
        val activity = this.activity ?: return
        // The button is disabled even when no activity is attached, in which case nothing is
        // shown.
        ServiceLocator.getNotificationHelper().showNotification(activity, cdData.record().contractId())
    }

    override fun onRecordChanged(record: Record) {
        this.record = record
        val rootView = this.rootView ?: return
        var countPotentialExercise: Boolean
        var statusText: String
        // An empty quantity string keeps the previous quantity, so an earlier value still drives
        // visibility and text.
        val quantityStr = record.exerciseQuantity()
        var shouldBeShow: Boolean
        if (StringUtils.isNotEmpty(quantityStr)) {
            try {
                this.quantity = quantityStr!!.toInt()
            } catch (_: NumberFormatException) {
                logger().warning(".updateUiFromRecord. Can't parse string '" + quantityStr + "' to int")
                // A quantity that fails to parse stops the update here, leaving visibility and
                // status text as they were.
                return
            }
        }
        // For example, an exercisable record with quantity "3" gives 3 < 8, so the panel is shown;
        // with "12" it is hidden.
        shouldBeShow = record.isExercisable() && compareValues(this.quantity, 8) < 0
        // Update visibility
        countPotentialExercise = rootView.visibility == 0
        // A visibility of 0 is View.VISIBLE; visibility is changed only when it differs from the
        // wanted state.
        if (countPotentialExercise != shouldBeShow) {
            BaseUIUtil.setVisibleOrGone(rootView, shouldBeShow)
        }
        // Nothing below runs while the panel is hidden.
        if (rootView.visibility != 0) return
        // The related button is shown only for security types that support related positions.
        relatedButton?.also { BaseUIUtil.setVisibleOrGone(it, record.securityType().supportsRelatedPositions()) }
        exerciseStatusView?.also {
            // Quantity 0 and 1 get fixed labels. Any other value, such as 3, is placed into the
            // long or short format as bidi-wrapped "3", depending on
            // MaintenanceManager.useLongLabels.
            statusText = when (this.quantity) {
                0 -> ResourceStrings.string(R.string.CD_EXERCISE_NO_POTENTIAL_LABEL)
                1 -> ResourceStrings.string(R.string.CD_EXERCISE_EXERCISABLE_LABEL)
                else -> {
                    if (MaintenanceManager.useLongLabels()) {
                        ResourceStrings.format(
                            R.string.CD_EXERCISE_POTENTIAL_LONG_LABEL,
                            BaseUIUtil.wrapBidi(this.quantity.toString())
                        )
                    } else {
                        ResourceStrings.format(
                            R.string.CD_EXERCISE_POTENTIAL_SHORT_LABEL,
                            BaseUIUtil.wrapBidi(this.quantity.toString())
                        )
                    }
                }
            }
            it.text = statusText
        }
    }

    override fun loggerName(): String {
        return "ContractDetailsOptionExerciseFragment"
    }

    override fun showProgress(enabled: Boolean) {
    }

    /**
     * Enables all three buttons again after any of them was disabled by a tap.
     */
    override fun onResumeGuarded() {
        super.onResumeGuarded()
        closeButton?.isEnabled = true
        exerciseButton?.isEnabled = true
        relatedButton?.isEnabled = true
    }

    /**
     * Columns for the record: position, whether exercise is allowed, and exercise quantity, which
     * onRecordChanged reads.
     */
    fun requestedFields(): ActionBarConfig {
        return ActionBarConfig(ColumnIds.POSITION, ColumnIds.EXERCISE_ALLOWED, ColumnIds.EXERCISE_QUANTITY)
    }
}

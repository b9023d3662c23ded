/*
 * Shows a bottom sheet that names a feature and offers two buttons, switch to new and give
 * feedback. show first checks showCondition and, if it fails, reports the sheet as dismissed
 * without showing it. Both button handlers clear shouldInvokeDismiss before dismissing, so
 * onDismiss skips dismissCallback for them. The switch path calls switchCallback instead, and the
 * feedback path waits for a fragment result from the feedback sheet before calling
 * dismissCallback.
 */
package atws.shared.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import atws.activity.base.RequestCodeHost
import atws.shared.activity.config.SwitchBackCallbacks
import atws.shared.persistent.PersistentSettings
import resources.ResourceStrings
import app.ids.LayoutIds2
import app.ids.StringIds2
import app.ids.ViewIds

/**
 * The fragment manager and feature name come in through the constructor and are used by show and
 * onViewCreated.
 */
class SwitchBackToNewBottomSheetDialogFragment(
    private val fragmentManager: FragmentManager,
    private val featureName: String,
    override var dismissCallback: (() -> Unit)? = null,
    override var switchCallback: (() -> Unit)? = null,
    override var showCondition: (() -> Boolean)? = null) : TwsBottomSheetDialogFragment(), SwitchBackCallbacks {
    private lateinit var content: View
    private lateinit var titleTextView: TextView
    private lateinit var switchToNewButton: Button
    private lateinit var feedbackButton: Button

    //Used to decide if onDismiss callback should be invoked or it was done due to other reason
    private var shouldInvokeDismiss = true

    /**
     * The flag is reset to true after each dismissal, so a later plain dismissal, for example by
     * swipe or back, reports through dismissCallback again.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (shouldInvokeDismiss) {
            dismissCallback?.invoke()
        }
        shouldInvokeDismiss = true
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // The feature name fills the formatted title string.
        titleTextView.text = ResourceStrings.getFormattedString(StringIds2.switch_back_to_new_title, featureName)
        switchToNewButton.setOnClickListener {
            onSwitchToNewClicked(this, it)
        }
        feedbackButton.setOnClickListener {
            onFeedbackClicked(this, it)
        }
    }

    override fun show() {
        // A null condition means always show. A false condition calls dismissCallback at once, so
        // the caller carries on as if the sheet had been shown and closed.
        if (showCondition == null || showCondition!!()) {
            super.show(fragmentManager, "NEW_FEATURE_BOTTOM_SHEET_DIALOG_FRAGMENT")
        } else {
            dismissCallback?.invoke()
        }
    }

    /**
     * This runs before onViewCreated, which relies on the lateinit views assigned here.
     */
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        content = inflater.inflate(LayoutIds2.switch_back_to_new_bottom_sheet, container, false)
        titleTextView = content.findViewById(ViewIds.title)
        switchToNewButton = content.findViewById(ViewIds.switch_to_new_button)
        feedbackButton = content.findViewById(ViewIds.feedback_button)

        // The listener is tied to the activity's lifecycle on the activity's fragment manager, so it
        // outlives this sheet's dismissal. A
        // feedback result calls dismissCallback, which the feedback click held back from
        // onDismiss.
        activity?.let { host ->
            host.supportFragmentManager.setFragmentResultListener("atws.activity.feedback.feedback_bottom_sheet", host) { key: String, data: Bundle ->
                onFeedbackResult(this, key, data)
            }
        }
        return content
    }

    companion object {
        @JvmStatic
        fun onSwitchToNewClicked(fragment: SwitchBackToNewBottomSheetDialogFragment, clickedView: View) {
            // Choosing the new version persists false for the legacy option chains setting before
            // the caller is notified.
            PersistentSettings.instance.setShowLegacyOptionChains(false)
            fragment.switchCallback?.invoke()
            // This must be set before dismiss, because onDismiss reads it to decide whether to
            // call dismissCallback.
            fragment.shouldInvokeDismiss = false
            fragment.dismiss()
        }

        @JvmStatic
        fun onFeedbackClicked(fragment: SwitchBackToNewBottomSheetDialogFragment, clickedView: View) {
            (fragment.activity as? RequestCodeHost)?.onNavigationReset()
            fragment.shouldInvokeDismiss = false
            fragment.dismiss()
        }

        @JvmStatic
        fun onFeedbackResult(fragment: SwitchBackToNewBottomSheetDialogFragment, key: String, data: Bundle) {
            // The result key and data are ignored, and any feedback result counts as the deferred
            // dismissal.
            fragment.dismissCallback?.invoke()
        }
    }
}

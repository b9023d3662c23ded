/*
 * Shows a signup bottom sheet with four choices: a "not now" link, a "continue application" link,
 * an individual option and a non-individual option. Each choice tells the optional SignupListener
 * what was picked and then dismisses the sheet. The non-individual option does not report right
 * away. It calls showDialog with DIALOG_CONFIRM_NON_INDIVIDUAL, the id for which onCreateDialog
 * builds a confirmation alert, and only that alert's positive button reports NonIndividual.
 * setListener should be called before the user taps anything, or the taps only close the sheet.
 */
package atws.shared.welcome.signup

import resources.ResourceStrings
import atws.app.R
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import atws.shared.ui.TwsBottomSheetDialogFragment
import atws.shared.ui.component.ChevronView
import atws.shared.ui.component.LinkTextView
import atws.shared.util.BaseUIUtil
import atws.shared.util.LinksUtils
import control.ControlRegistry
import locale.LocaleHelper
import signup.SignupListener

class TwsSignupBottomSheetDialogFragment : TwsBottomSheetDialogFragment() {
    /**
     * Every callback reaches this through a safe call, so while it is null a tap still dismisses
     * the sheet but reports nothing.
     */
    private var listener: SignupListener? = null

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.pre_signup_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val notNow = view.findViewById<LinkTextView>(R.id.not_now)
        // The two link views are null-checked, but the choice views below are used directly, so
        // the layout must contain individual_choice and non_individual_choice.
        if (notNow != null) {
            // The text is formatted with the current locale, parsed from HTML and set as SPANNABLE
            // so its link span can receive the click.
            notNow.setText(BaseUIUtil.fromHtml(ResourceStrings.formatString(R.string.signup_not_now, LocaleHelper.getCurrentLocale())), TextView.BufferType.SPANNABLE)
            notNow.setOnLinkClickListener({
                listener?.onNotNowClicked()
                dismiss()
            }, true)
        }

        val continueApp = view.findViewById<LinkTextView>(R.id.continue_application)
        if (continueApp != null) {
            continueApp.setText(BaseUIUtil.fromHtml(ResourceStrings.getString(R.string.signup_continue_application)), TextView.BufferType.SPANNABLE)
            continueApp.setOnLinkClickListener({
                listener?.onSignupTypeSelected(LinksUtils.TwsSignupType.ContinueApplication)
                dismiss()
            }, true)
        }

        // The individual option uses the "good" background, a green title and a thumbs-up icon. A
        // tap reports Individual at once.
        val individual = view.findViewById<View>(R.id.individual_choice)
        individual.background = AppCompatResources.getDrawable(individual.context, R.drawable.choice_good_background)
        individual.findViewById<TextView>(R.id.signup_choice_title).text = ResourceStrings.getString(R.string.signup_individual)
        individual.findViewById<TextView>(R.id.signup_choice_title).setTextColor(BaseUIUtil.getThemeColor(individual.context, R.color.atws_green))
        individual.findViewById<ImageView>(R.id.signup_choice_icon).setImageDrawable(AppCompatResources.getDrawable(individual.context, R.drawable.thumbs_up_icon))
        individual.setOnClickListener {
            listener?.onSignupTypeSelected(LinksUtils.TwsSignupType.Individual)
            dismiss()
        }

        // The non-individual option uses white title and chevron colours and hides its subtitle. A
        // tap opens the confirmation alert instead of reporting.
        val nonIndividual = view.findViewById<View>(R.id.non_individual_choice)
        nonIndividual.background = AppCompatResources.getDrawable(nonIndividual.context, R.drawable.choice_new_background)
        nonIndividual.findViewById<TextView>(R.id.signup_choice_title).text = ResourceStrings.getString(R.string.signup_non_individual)
        nonIndividual.findViewById<TextView>(R.id.signup_choice_title).setTextColor(BaseUIUtil.getThemeColorStateList(nonIndividual.context, R.color.white))
        nonIndividual.findViewById<ImageView>(R.id.signup_choice_icon).setImageDrawable(AppCompatResources.getDrawable(nonIndividual.context, R.drawable.bank_icon))
        nonIndividual.findViewById<ChevronView>(R.id.state_icon).setColor(BaseUIUtil.getThemeColor(nonIndividual.context, R.color.white))
        BaseUIUtil.setVisibleOrGone(nonIndividual.findViewById<View>(R.id.signup_choice_subtitle), false)
        nonIndividual.setOnClickListener {
            showDialog(DIALOG_CONFIRM_NON_INDIVIDUAL)
        }
    }

    /**
     * Builds the alert for a dialog id and returns null for any id other than
     * DIALOG_CONFIRM_NON_INDIVIDUAL. The message is filled with the active account code. The
     * negative button has an empty handler, so it only closes the alert and leaves the sheet open.
     */
    fun onCreateDialog(dialogId: Int): Dialog? {
        return when (dialogId) {
            DIALOG_CONFIRM_NON_INDIVIDUAL -> {
                BaseUIUtil.createAlertDialogBuilder(activity)
                        .setTitle(R.string.signup_non_individual_dialog_title)
                        .setMessage(ResourceStrings.formatString(R.string.signup_non_individual_dialog_message, ControlRegistry.resolveActiveAccountCode()))
                        .setPositiveButton(ResourceStrings.getString(R.string.signup_non_individual_dialog_positive)) { _, _ ->
                            listener?.onSignupTypeSelected(LinksUtils.TwsSignupType.NonIndividual)
                            // Runs after the listener has been told NonIndividual, so the sheet
                            // closes only once the choice is reported.
                            dismissDialog()
                        }
                        .setNegativeButton(ResourceStrings.getString(R.string.signup_non_individual_dialog_negative)) { _, _ -> }
                        .create()
            }
            else -> null
        }
    }

    /**
     * Dismisses the whole bottom sheet, not just the confirmation alert.
     */
    fun dismissDialog() {
        dismiss()
    }

    fun setListener(listener: SignupListener?) {
        this.listener = listener
    }

    companion object {
        /**
         * The id that showDialog passes and onCreateDialog matches to build the non-individual
         * confirmation.
         */
        private const val DIALOG_CONFIRM_NON_INDIVIDUAL = 213
    }
}

/*
 * A bottom sheet that reports an unsupported account. Its title and footer come from the arguments
 * bundle, and it has no description. createContentView stores the inflated view before
 * onViewCreated looks up the open button in it, so that order must hold. The companion show reuses
 * any fragment already registered under its tag, so only one instance is shown. The button calls
 * openAtwsOrGooglePlay from the base class with the host activity, then dismisses the sheet.
 */
package atws.activity.login

import atws.app.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.FragmentManager
import atws.impact.app.unsupported.ImpactBaseUnsupportedBottomSheetDialog
import atws.shared.ui.TwsBottomSheetDialogFragment

class UnsupportedAccountBottomSheetDialog : ImpactBaseUnsupportedBottomSheetDialog() {

    override fun getLayoutId(): Int = R.layout.bottom_sheet_dialog_unsupported_account

    /**
     * Assigned in createContentView. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var contentView: View

    private lateinit var openButton: Button

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(layoutId, container, false)
        return contentView
    }

    override fun getFooterText(): String? {
        return arguments?.getString(FOOTER_TEXT_KEY)
    }

    override fun getTitle(): String? {
        return arguments?.getString(TITLE_KEY)
    }

    override fun getDescription(): String? {
        return null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        openButton = contentView.findViewById(R.id.mobileDeviceButton)
        openButton.text = getOpenButtonText()
        // The base class decides both the button's label and whether the button is shown at all.
        openButton.visibility = if (shouldShowOpenButton()) View.VISIBLE else View.GONE
        openButton.setOnClickListener{
            onOpenMobileClick(this)
        }
    }

    companion object{
        /**
         * These bundle keys link show() to getTitle and getFooterText.
         */
        const val TITLE_KEY: String = "ImpactUnsupportedAccount.Title"
        const val FOOTER_TEXT_KEY: String = "ImpactUnsupportedAccount.Message"

        @JvmStatic
        fun show(fragmentManager: FragmentManager, title: String?, footerText: String?): TwsBottomSheetDialogFragment {

            // When a fragment with this tag already exists, it is returned unchanged and the new
            // title and footer are ignored.
            var dialog = fragmentManager.findFragmentByTag("ImpactUnsupportedAccount")
            if (dialog == null) {
                dialog = UnsupportedAccountBottomSheetDialog().apply {
                    arguments = Bundle().apply {
                        putString(TITLE_KEY, title)
                        putString(FOOTER_TEXT_KEY, footerText)
                    }
                    show(fragmentManager, "ImpactUnsupportedAccount")
                }
            }
            // Throws ClassCastException if the tagged fragment is not a
            // TwsBottomSheetDialogFragment.
            return dialog as TwsBottomSheetDialogFragment
        }

        @JvmStatic
        fun onOpenMobileClick(dialog: UnsupportedAccountBottomSheetDialog){
            ImpactBaseUnsupportedBottomSheetDialog.openAtwsOrGooglePlay(dialog.activity)
            dialog.dismiss()
        }
    }
}

/*
 * Shows disclaimer text in a bottom sheet with a close control. newInstance stores the message in
 * the arguments under a file-private key, and onViewCreated reads it back, converts it from HTML
 * and sets it as spannable text. The fragment therefore has to be built through newInstance, or
 * requireArguments throws.
 */
package atws.impact.fyi

import atws.app.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import atws.shared.ui.TwsBottomSheetDialogFragment
import atws.shared.util.BaseUIUtil

class ImpactDisclaimerBottomSheetDialog : TwsBottomSheetDialogFragment() {

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(2131624625, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.close_iv).setOnClickListener {
            dismiss()
        }

        // Bundle.getString returns null when the key is absent, and that null is what gets passed
        // to fromHtml.
        val disclaimerMessage = BaseUIUtil.fromHtml(requireArguments().getString(BUNDLE_KEY_DISCLAIMER_MESSAGE))

        // SPANNABLE stores the text as a Spannable, so the spans from the HTML conversion are
        // kept.
        view.findViewById<TextView>(R.id.disclaimer_text).setText(
            disclaimerMessage,
            TextView.BufferType.SPANNABLE
        )
    }

    companion object {

        fun newInstance(disclaimerMessage: String): TwsBottomSheetDialogFragment {
            return ImpactDisclaimerBottomSheetDialog().apply {
                arguments = Bundle().apply {
                    putString(BUNDLE_KEY_DISCLAIMER_MESSAGE, disclaimerMessage)
                }
            }
        }
    }
}

/**
 * The key is private to this file, so the writer in newInstance and the reader in onViewCreated
 * always use the same key.
 */
private const val BUNDLE_KEY_DISCLAIMER_MESSAGE = "BUNDLE_KEY_DISCLAIMER_MESSAGE"

package atws.shared.activity.account

import android.os.Bundle
import app.ids.StringIds2
import atws.shared.structuredproperty.StructuredPropertyResponse
import atws.shared.ui.TwsDisclaimerBottomSheet
import resources.ResourceStrings

/** The sheet of a compliance annotation of account data: the server's title (or the row's) and text of it. */
class ComplianceAnnotationBottomSheetDialogFragment : TwsDisclaimerBottomSheet() {
    companion object {
        fun newInstance(response: StructuredPropertyResponse, title: String, annotationId: String): ComplianceAnnotationBottomSheetDialogFragment =
            ComplianceAnnotationBottomSheetDialogFragment().also {
                it.arguments = Bundle().apply {
                    putString("TITLE", response.title() ?: title)
                    putCharSequence("BODY", response.text())
                    putBoolean("SHOW_BTN", true)
                    putString("BTN_TEXT", ResourceStrings.getString(StringIds2.disclaimerButtonText))
                }
            }
    }
}

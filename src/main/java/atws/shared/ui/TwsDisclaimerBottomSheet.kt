/*
 * Shows a bottom sheet with a title, a body and an optional button that dismisses it. The
 * companion functions pack these values into the fragment arguments under string keys.
 * onViewCreated reads them back into the inflated layout, so the keys used in both places must
 * match.
 */
package atws.shared.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import app.ids.LayoutIds2
import app.ids.StringIds2
import app.ids.ViewIds
import resources.ResourceStrings

open class TwsDisclaimerBottomSheet : TwsBottomSheetDialogFragment() {
    companion object {
        @JvmStatic
        fun show(fragmentManager: FragmentManager, title: String, body: CharSequence) {
            // Delegates with the defaults: the button is shown and labelled with the disclaimer
            // button string.
            showWithButton(fragmentManager, title, body)
        }

        fun showWithButton(fragmentManager: FragmentManager, title: String, body: CharSequence, showBtn: Boolean = true, btnText: String = ResourceStrings.getString(StringIds2.disclaimerButtonText)) {
            TwsDisclaimerBottomSheet().also {
                it.arguments = Bundle().apply {
                    putString("TITLE", title)
                    putCharSequence("BODY", body)
                    putBoolean("SHOW_BTN", showBtn)
                    putString("BTN_TEXT", btnText)
                }
            }.show(fragmentManager, "TwsFyiBottomSheet")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments, the views keep their layout defaults and the button gets no click
        // listener.
        arguments?.let { bundle ->
            view.requireViewById<TextView>(ViewIds.title).text = bundle.getString("TITLE")
            view.requireViewById<TextView>(ViewIds.body).text = bundle.getCharSequence("BODY")
            view.requireViewById<TextView>(ViewIds.actionButton).apply {
                text = bundle.getString("BTN_TEXT")
                visibility = if (bundle.getBoolean("SHOW_BTN")) View.VISIBLE else View.GONE
                // The button only dismisses the sheet; no result is reported back to the caller.
                setOnClickListener { dismiss() }
            }
        }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(LayoutIds2.disclaimerBottomSheet, container, false)
}

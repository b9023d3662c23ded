/*
 * Binds a full-screen request-state layout. It looks up the icon, large icon, title, subtitle and
 * two buttons once, then shows or hides each of them from a RequestStateViewHolderBindParams on
 * every bind call. After bind, at most one icon and at most one button are visible. setVisible
 * toggles the whole root view.
 */
package atws.shared.ui

import app.ids.ViewIds
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

/**
 * Viewholder for full screen request state.
 */
internal class RequestStateViewHolder(view: View) {
    val root: View = view


    private val icon: ImageView = view.findViewById(ViewIds.icon)
    private val largeIcon: ImageView = view.findViewById(ViewIds.largeIcon)
    private val title: TextView = view.findViewById(ViewIds.title)
    private val subtitle: TextView = view.findViewById(ViewIds.subtitle)
    private val primaryButton: Button = view.findViewById(ViewIds.primaryButton)
    private val secondaryButton: Button = view.findViewById(ViewIds.secondaryButton)

    fun bind(params: RequestStateViewHolderBindParams) {
        icon.apply {
            // The image type picks at most one of the two icon views, and the resource is set only
            // on the view that is shown.
            visibility = if (params.imageType == RequestStateViewHolderBindParams.ImageType.NORMAL) View.VISIBLE else View.GONE
            if (visibility == View.VISIBLE) setImageResource(params.iconResId)
        }

        largeIcon.apply {
            visibility = if (params.imageType == RequestStateViewHolderBindParams.ImageType.LARGE) View.VISIBLE else View.GONE
            if (visibility == View.VISIBLE) setImageResource(params.iconResId)
        }

        title.text = params.title

        subtitle.apply {
            // A null description hides the subtitle and also clears its text.
            visibility = if (params.description != null) View.VISIBLE else View.GONE
            text = params.description
        }

        var visiblePrimaryButton = false
        var visibleSecondaryButton = false

        // useNegativeColor sends the action to the secondary button instead of the primary one.
        // With no action params, both buttons stay hidden.
        params.actionButtonBindParams?.let { buttonParams ->
            visiblePrimaryButton = !buttonParams.useNegativeColor
            visibleSecondaryButton = buttonParams.useNegativeColor

            val button = if (buttonParams.useNegativeColor) secondaryButton else primaryButton
            button.text = buttonParams.actionText
            button.setOnClickListener { buttonParams.onActionButtonClicked.invoke() }
        }

        // Both visibilities are set on every bind, so a button shown by an earlier bind is hidden
        // again when the new params do not use it.
        primaryButton.visibility = if (visiblePrimaryButton) View.VISIBLE else View.GONE
        secondaryButton.visibility = if (visibleSecondaryButton) View.VISIBLE else View.GONE
    }

    fun setVisible( visible: Boolean) {
        root.visibility = if (visible) View.VISIBLE else View.GONE
    }


}

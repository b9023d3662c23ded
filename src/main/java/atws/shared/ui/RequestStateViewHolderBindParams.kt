/*
 * Describes what a request-state view shows: a theme-resolved icon, its size type, a title, and
 * optionally a description and an action button. The companion factories build the common variants
 * from resource strings, so callers only supply a Context and, for the variants with a button, a
 * click callback.
 */
package atws.shared.ui

import android.content.Context
import resources.ResourceStrings
import app.ids.StringIds
import app.ids.StringIds2
import atws.shared.util.BaseUIUtil

/**
 * Only iconResId and title are required; the other properties default to a normal-size image with
 * no description and no button.
 */
data class RequestStateViewHolderBindParams(
    val iconResId: Int,
    val imageType: ImageType = ImageType.NORMAL,
    val title: String,
    val description: String? = null,
    val actionButtonBindParams: RequestStateActionButtonParams? = null
) {

    /**
     * Size variant of the icon; createLarge is the only factory that picks LARGE.
     */
    enum class ImageType {
        NORMAL, LARGE
    }

    companion object {

        /**
         * The icon is passed positionally and resolved through the current theme from a theme
         * attribute, so it follows the active theme. No description or button is set.
         */
        fun createDefault(context: Context): RequestStateViewHolderBindParams {
            return RequestStateViewHolderBindParams(
                BaseUIUtil.getThemeResourceId(context, StringIds.request_state_default_icon),
                title = ResourceStrings.getString(StringIds2.request_state_default_title)
            )
        }

        /**
         * Same theme-resolved icon as createDefault, but with the no-items title.
         */
        fun createNoItems(context: Context): RequestStateViewHolderBindParams {
            return RequestStateViewHolderBindParams(
                BaseUIUtil.getThemeResourceId(context, StringIds.request_state_default_icon),
                title = ResourceStrings.getString(StringIds2.request_state_no_items_title)
            )
        }

        /**
         * Wraps the callback with the action button text so the view can render a button that
         * calls it when clicked.
         */
        fun createWithAction(context: Context, onActionButtonClicked: () -> Unit): RequestStateViewHolderBindParams {
            return RequestStateViewHolderBindParams(
                BaseUIUtil.getThemeResourceId(context, StringIds.request_state_action_icon),
                title = ResourceStrings.getString(StringIds2.request_state_action_title),
                actionButtonBindParams = RequestStateActionButtonParams(
                    actionText = ResourceStrings.getString(StringIds2.request_state_action_button),
                    onActionButtonClicked = onActionButtonClicked
                )
            )
        }

        /**
         * The only variant that sets a description, and it also uses the LARGE image type and its
         * own icon and button text.
         */
        fun createLarge(context: Context, onActionButtonClicked: () -> Unit): RequestStateViewHolderBindParams {
            return RequestStateViewHolderBindParams(
                BaseUIUtil.getThemeResourceId(context, StringIds.request_state_large_icon),
                ImageType.LARGE,
                title = ResourceStrings.getString(StringIds2.request_state_large_title),
                description = ResourceStrings.getString(StringIds2.request_state_large_description),
                actionButtonBindParams = RequestStateActionButtonParams(
                    actionText = ResourceStrings.getString(StringIds2.request_state_large_button),
                    onActionButtonClicked = onActionButtonClicked
                )
            )
        }
    }
}

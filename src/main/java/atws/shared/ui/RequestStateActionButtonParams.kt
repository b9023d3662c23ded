/*
 * Holds the label, color choice and click callback for the single action button that a
 * request-state screen can show.
 */
package atws.shared.ui

data class RequestStateActionButtonParams(
    val actionText: String,
    val useNegativeColor: Boolean = false,
    val onActionButtonClicked: () -> Unit) {

    override fun toString(): String =
        "RequestStateViewHolderActionButtonBindParams(actionText=$actionText, useNegativeColor=$useNegativeColor, onActionButtonClicked=$onActionButtonClicked)"
}

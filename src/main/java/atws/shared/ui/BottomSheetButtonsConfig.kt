package atws.shared.ui

/**
 * What a BottomSheetButtonsView shows: a title (with space above it) and up to four buttons, in
 * this order: top, bottom, neutral, positive.
 */
data class BottomSheetButtonsConfig(
    val title: String? = null,
    val topSpacing: Int = 0,
    val top: BottomSheetButton? = null,
    val bottom: BottomSheetButton? = null,
    val neutralButton: BottomSheetButton? = null,
    val positiveButton: BottomSheetButton? = null,
) {
    fun buttons(): List<BottomSheetButton> = listOfNotNull(top, bottom, neutralButton, positiveButton)

    /** A button's text and what a tap does. */
    data class BottomSheetButton(val text: String, val action: () -> Unit)
}

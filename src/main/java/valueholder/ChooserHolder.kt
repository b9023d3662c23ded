package valueholder

/**
 * What a confirmation dialog shows at one moment, and its result once the user chose (see
 * utils.dialog.ConfigMenuProvider).
 */
data class ChooserHolder(
    private val title: String?,
    private val description: String?,
    private val showNeverShowAgain: Boolean,
    private val neverShowAgainChecked: Boolean,
    private val neverShowAgainText: String?,
    private val cancelText: String?,
    private val okText: String?,
    private val okTextColorAttr: Int?,
    private val prefillInput: PrefillInput?,
    private val result: Result?,
) {
    fun title() = title
    fun description() = description
    fun showNeverShowAgain() = showNeverShowAgain
    fun neverShowAgainChecked() = neverShowAgainChecked
    fun neverShowAgainText() = neverShowAgainText
    fun cancelText() = cancelText
    fun okText() = okText
    fun okTextColorAttr() = okTextColorAttr

    /** Text to put in the input field once. */
    fun prefillInput() = prefillInput

    /** Set when a button was pressed, until the result went to the caller. */
    fun result() = result

    class PrefillInput(private val text: String) {
        fun text() = text
    }

    /** 1: confirmed, 0: cancelled. */
    class Result(val value: Int)
}

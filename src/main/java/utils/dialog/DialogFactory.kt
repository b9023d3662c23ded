package utils.dialog

import android.os.Parcelable
import atws.app.R
import kotlinx.parcelize.Parcelize
import resources.ResourceStrings

/**
 * What a TwsDialogFragment shows: title, message, the two buttons, optionally a text field and a
 * "don't show again" box. dialogId names the dialog where "don't show again" is stored.
 */
@Parcelize
class DialogFactory(
    private val dialogId: String,
    private val hasNeverShowAgain: Boolean = false,
    private val title: String? = null,
    private val message: String? = null,
    private val positiveButtonTitle: String? = null,
    private val negativeButtonTitle: String? = null,
    private val positiveButtonColorAttr: Int? = null,
    private val iconRes: Int? = null,
    private val iconAttr: Int? = null,
    private val inputConfig: InputConfig? = null,
) : Parcelable {

    fun dialogId() = dialogId
    fun hasNeverShowAgain() = hasNeverShowAgain
    fun title() = title
    fun message() = message
    fun positiveButtonTitle() = positiveButtonTitle ?: ResourceStrings.getString(R.string.TWS_DIALOG_OK)

    /** Null: no cancel button. */
    fun negativeButtonTitle() = negativeButtonTitle
    fun positiveButtonColorAttr() = positiveButtonColorAttr
    fun iconRes() = iconRes
    fun iconAttr() = iconAttr
    fun inputConfig() = inputConfig

    /** The text field of the dialog: its first text and the longest text it takes (or null). */
    @Parcelize
    class InputConfig(private val prefill: String?, private val maxLength: Int?) : Parcelable {
        fun prefill() = prefill
        fun maxLength() = maxLength
    }

    companion object {
        const val SCREENER_NAME_MAX_LENGTH = 50

        @JvmStatic
        fun ocaCancelWarning() = DialogFactory(
            "OCA_CANCEL_WARNING",
            title = ResourceStrings.getString(R.string.OCA_CANCEL_WARNING_TITLE),
            message = ResourceStrings.getString(R.string.OCA_CANCEL_WARNING_MESSAGE),
            positiveButtonTitle = ResourceStrings.getString(R.string.TWS_DIALOG_OK),
            negativeButtonTitle = ResourceStrings.getString(R.string.TWS_DIALOG_CANCEL)
        )

        @JvmStatic
        fun unsupportedParametersDialog() = DialogFactory(
            "UNSUPPORTED_ORDER_PARAMETERS",
            title = ResourceStrings.getString(R.string.UNSUPPORTED_ORDER_PARAMETERS_TITLE),
            message = ResourceStrings.getString(R.string.UNSUPPORTED_ORDER_PARAMETERS_MESSAGE),
            positiveButtonTitle = ResourceStrings.getString(R.string.TWS_DIALOG_OK),
            negativeButtonTitle = ResourceStrings.getString(R.string.TWS_DIALOG_CANCEL)
        )

        @JvmStatic
        fun createClearAllWarning() = DialogFactory(
            "CLEAR_ALL_CRITERIA",
            title = ResourceStrings.getString(R.string.CLEAR_ALL_CRITERIA_TITLE),
            message = ResourceStrings.getString(R.string.CLEAR_ALL_CRITERIA_MESSAGE),
            positiveButtonTitle = ResourceStrings.getString(R.string.TWS_DIALOG_OK),
            negativeButtonTitle = ResourceStrings.getString(R.string.TWS_DIALOG_CANCEL)
        )

        /** Asks for a screener name; the first text is defaultName, made unique among savedNames. */
        @JvmStatic
        fun createNameDialog(defaultName: String?, savedNames: Collection<String>?) = DialogFactory(
            "SCREENER_NAME",
            title = ResourceStrings.getString(R.string.SCREENER_NAME_TITLE),
            positiveButtonTitle = ResourceStrings.getString(R.string.TWS_DIALOG_OK),
            negativeButtonTitle = ResourceStrings.getString(R.string.TWS_DIALOG_CANCEL),
            inputConfig = InputConfig(uniqueName(defaultName, savedNames), SCREENER_NAME_MAX_LENGTH)
        )

        /** name, or "name (2)", "name (3)" ... the first that isn't saved yet. */
        @JvmStatic
        fun uniqueName(name: String?, savedNames: Collection<String>?): String? {
            if (name == null || savedNames == null || name !in savedNames) {
                return name
            }
            var n = 2
            while ("$name ($n)" in savedNames) {
                n++
            }
            return "$name ($n)"
        }

        /** Cash quantities in currency are rounded to decimals places; can be turned off. */
        @JvmStatic
        fun createWarning(currency: String?, decimals: String?) = DialogFactory(
            "CASH_QTY_ROUNDING",
            hasNeverShowAgain = true,
            title = ResourceStrings.getString(R.string.CASH_QTY_ROUNDING_TITLE),
            message = ResourceStrings.getString(R.string.CASH_QTY_ROUNDING_MESSAGE, currency ?: "", decimals ?: ""),
            positiveButtonTitle = ResourceStrings.getString(R.string.TWS_DIALOG_OK)
        )
    }
}

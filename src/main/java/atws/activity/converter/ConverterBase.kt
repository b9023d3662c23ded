package atws.activity.converter

/**
 * What a currency converter tells its screen: that its currencies are known (ConverterCallbacks,
 * run on the UI thread by the screen) and that they changed (ConverterUiRunner).
 */
interface ConverterBase {
    interface ConverterCallbacks {
        /** The converter's currencies arrived: the screen applies what it was started with. */
        fun runOnUi()
    }

    fun interface ConverterUiRunner {
        /** The converter's data changed: the screen shows it again. */
        fun run()
    }
}

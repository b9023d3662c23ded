/*
 * Shows a bottom sheet of actions for one currency, whose code comes from the fragment arguments:
 * close several currencies, close this currency's balance, or convert it. onCreate reads the code
 * and prefetches its flag icon. onViewCreated wires the views, starts both currency buttons
 * disabled and registers an icon listener that reloads the flag. While resumed, the fragment
 * subscribes to CurrencyDataManager, and each result map is applied on the UI thread to fill in
 * the amount and enable buttons from the currency's flags. The subscription stops in onPause, and
 * the icon listener is removed in onDestroyView.
 */
package atws.impact.converter

import atws.app.R
import currency.Currency as CurrencyData
import currencydata.CurrencyDataManager
import resources.ResourceStrings
import images.IconLoader
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import atws.activity.base.BaseActivity
import atws.activity.fxconversion.BaseCloseCurrencyBottomSheetFragment
import atws.shared.ui.TwsBottomSheetDialogFragment
import atws.shared.util.BaseUIUtil
import remotefileloader.BaseRemoteFileDownloader
import utils.Logger
import utils.NumberUtils

class ImpactConversionOptionsBottomSheetDialog : TwsBottomSheetDialogFragment() {

    private lateinit var m_currencyFlag: ImageView
    private lateinit var m_availableAmount: TextView
    private lateinit var m_currencyCodeLabel: TextView
    private lateinit var m_closeMultipleCurrencies: View
    private lateinit var m_closeBalance: Button
    private lateinit var m_convertTo: Button
    /**
     * Currency code read from the arguments; stays null if none was passed, which skips every icon
     * load.
     */
    private var symbol: String? = null
    /**
     * Latest data for symbol from the subscription; null until a result contains symbol, and set
     * back to null by a result that lacks it.
     */
    private var currency: CurrencyData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            symbol = it.getString(BUNDLE_KEY_SYMBOL)
        }

        // prefetch currency images
        symbol?.let {
            // Starts the download early so the icon may already be cached when loadCurrencyFlag
            // runs after the view exists.
            IconLoader.instance().download(IconLoader.currencyIconUrl(it))
        }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.currency_converter_options_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        m_currencyFlag = view.findViewById(R.id.currency_flag)
        m_availableAmount = view.findViewById(R.id.available_amount)
        m_currencyCodeLabel = view.findViewById(R.id.currency_code_label)
        m_closeMultipleCurrencies = view.findViewById(R.id.close_multiple_currencies)
        m_closeBalance = view.findViewById(R.id.close_balance)
        m_convertTo = view.findViewById(R.id.convert_to)

        // The amount stays blank until the first result carrying this currency arrives.
        m_availableAmount.text = ""
        m_currencyCodeLabel.text = BaseUIUtil.formatTotalValue(symbol)

        m_closeMultipleCurrencies.setOnClickListener {
            ImpactCloseCurrenciesActivity.start(activity as BaseActivity?, "clspcsh")
            dismiss()
        }

        m_closeBalance.text = ResourceStrings.getFormattedString(R.string.IMPACT_CLOSE_BALANCE, symbol)
        m_closeBalance.setOnClickListener {
            BaseCloseCurrencyBottomSheetFragment.showCloseCurrencyOrCancelTime(activity, currency?.getCode(), "cls1pch")
            dismiss()
        }
        // Disabled until applyCurrencyData finds the currency supported, tradable and not
        // converting.
        m_closeBalance.setEnabled(false)

        m_convertTo.setOnClickListener {
            val fragmentActivity: FragmentActivity? = activity
            fragmentActivity?.let {
                // The button is enabled only by a result that also stored a non-null currency, so
                // currency is set when this click runs.
                ImpactCurrencyConverterActivity.start(it as BaseActivity, symbol, currency!!.isBuying())
                this.dismiss()
            }
        }
        // Disabled until applyCurrencyData finds the currency tradable and not converting.
        m_convertTo.setEnabled(false)

        // Registered after the views are bound because the listener touches m_currencyFlag;
        // onDestroyView removes it again.
        IconLoader.instance().addListener(dataListener)
        loadCurrencyFlag()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        IconLoader.instance().removeListener(dataListener)
    }

    // stop the currency data subscription while paused
    override fun onPause() {
        super.onPause()
        CurrencyDataManager.stop()
    }

    // restart the currency data subscription on resume
    override fun onResume() {
        super.onResume()
        CurrencyDataManager.start(object : CurrencyDataManager.Listener<Map<String, CurrencyData>> {
            override fun onSuccess(result: Map<String, CurrencyData>) {
                handleResult(result)
            }

            override fun onFailure(reason: String) {
                Logger.error("currency data failed to retrieve")
            }
        })
    }

    private fun onCurrencyDataChanged(id: String?, path: String?) {
        loadCurrencyFlag()
    }

    private fun handleResult(result: Map<String, CurrencyData>) {
        // Results may arrive off the main thread, so views are touched only through runOnUiThread;
        // once the fragment is detached and activity is null, the result is dropped.
        activity?.runOnUiThread {
            applyCurrencyData(result)
        }
    }

    private fun applyCurrencyData(result: Map<String, CurrencyData>) {
        // A map without this symbol resets currency to null and disables both buttons; the other
        // views stay as they were.
        val data = result[symbol]
        currency = data
        if (data == null) {
            m_closeBalance.setEnabled(false)
            m_convertTo.setEnabled(false)
        }
        data?.let {
            m_availableAmount.text = NumberUtils.defaultFormat.format(it.getAmount())

            m_closeBalance.setEnabled(!it.isUnsupported() && it.isTradable() && !it.isConverting())

            // The label picks its direction from isBuying, for example the convert-to text for a
            // currency being bought, and the button is only enabled together with a fresh label.
            if (!it.isConverting() && it.isTradable()) {
                m_convertTo.text = ResourceStrings.getFormattedString(
                    if (it.isBuying()) R.string.IMPACT_CONVERT_TO_currency else R.string.IMPACT_CONVERT_FROM_currency,
                    symbol
                )
                m_convertTo.setEnabled(true)
            } else {
                m_convertTo.setEnabled(false)
            }
        }
    }

    private fun loadCurrencyFlag() {
        symbol?.let {
            // Passes the image view's hash code along with the URL, and the callback sets the
            // bitmap on that view.
            IconLoader.instance().load(IconLoader.currencyIconUrl(it), m_currencyFlag.hashCode()) { flag ->
                m_currencyFlag.setImageBitmap(flag)
            }
        }
    }

    /**
     * The id and path of the finished download are ignored; any completed download reloads this
     * flag.
     */
    private val dataListener = BaseRemoteFileDownloader.LogoDownloadListener { id: String?, path: String? ->
        onCurrencyDataChanged(id, path)
    }

    companion object {

        private const val BUNDLE_KEY_SYMBOL = "SYMBOL"

        /**
         * Keeps the code in the arguments bundle so it is available again when the fragment is
         * recreated.
         */
        @JvmStatic
        fun newInstance(currencyCode: String): ImpactConversionOptionsBottomSheetDialog {
            val dialog = ImpactConversionOptionsBottomSheetDialog()
            val argsBundle = Bundle()
            argsBundle.putString(BUNDLE_KEY_SYMBOL, currencyCode)
            dialog.arguments = argsBundle
            return dialog
        }
    }
}

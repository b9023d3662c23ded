package atws.impact.converter

import account.AccountDataCallback
import android.app.Dialog
import atws.activity.converter.BaseConverterFlow
import atws.activity.converter.ConverterBase
import atws.activity.converter.ConverterChartFlow
import atws.shared.activity.base.BaseSubscription
import commands.BaseCommand
import control.ControlRegistry
import currency.BaseCurrencyProvider
import currency.Currency
import custom.CustomMessage
import fix.message.ServerResponse
import org.json.JSONObject
import utils.Logger

/**
 * The currency converter's data: the account's cash currencies (from the account's cash page), the
 * currency to convert into and the one to convert from. Any currency of the account may be the target;
 * the others with a positive balance are what can be converted from, those without one are listed as
 * not convertible.
 */
class ConverterSubscription(key: BaseSubscription.SubscriptionKey) : BaseSubscription(key) {
    private val currencies = ArrayList<Currency>()
    private var toCurrency: Currency? = null
    private var fromCurrency: Currency? = null
    private var postTrade = false
    private var loaded = false
    private var callbacks: List<ConverterBase.ConverterCallbacks> = emptyList()
    private var uiRunner: ConverterBase.ConverterUiRunner? = null

    /** The dialogs the screen shows for the converter's message (13) and warning (16). */
    var messageDialog: Dialog? = null
    var warningDialog: Dialog? = null

    /** Who hears of the currencies: the screen's launch handlers once, then its refresh on each change. */
    fun setCallbacks(callbacks: List<ConverterBase.ConverterCallbacks>, uiRunner: ConverterBase.ConverterUiRunner?) {
        this.callbacks = callbacks
        this.uiRunner = uiRunner
    }


    /** Asks for the current account's cash balances; each currency with a balance line is offered. */
    fun requestCurrencies() {
        val registry = ControlRegistry.getInstance()
        val account = registry.currentAccount
        if (account == null) {
            Logger.warning("ConverterSubscription: no account, no currencies")
            return
        }
        registry.sendAccountMessage(account, BaseCurrencyProvider.CASH_PAGE, object : AccountDataCallback {
            override fun onData(data: JSONObject) {
                onCurrencies(data)
            }

            override fun onFail(error: String) {
                Logger.error("ConverterSubscription: no cash balances: $error")
                // Not loaded yet: the screen shows what it has; a later answer is still the first load.
                if (synchronized(this@ConverterSubscription) { !loaded }) {
                    callbacks.forEach { it.runOnUi() }
                }
            }
        })
    }

    private fun onCurrencies(data: JSONObject) {
        val values = data.optJSONObject("values")
        val list = ArrayList<Currency>()
        values?.keys()?.forEach { code -> list.add(Currency(code, values.optDouble(code))) }
        list.sortBy { it.code }
        val first: Boolean
        synchronized(this) {
            currencies.clear()
            currencies.addAll(list)
            // A chosen currency the account no longer holds is dropped.
            toCurrency = toCurrency?.let { Currency.fromCode(it.code, list) }
            fromCurrency = fromCurrency?.let { Currency.fromCode(it.code, list) }
            first = !loaded
            loaded = true
        }
        if (first) {
            callbacks.forEach { it.runOnUi() }
        } else {
            uiRunner?.run()
        }
    }

    @Synchronized
    fun toCurrenciesSupported(): Collection<Currency> = ArrayList(currencies)

    @Synchronized
    fun toCurrenciesUnsupported(): Collection<Currency> = emptyList()

    @Synchronized
    fun fromCurrenciesSupported(): MutableCollection<Currency> =
        currencies.filterTo(ArrayList()) { it != toCurrency && it.amount > 0 }

    @Synchronized
    fun fromCurrenciesUnsupported(): MutableCollection<Currency> =
        currencies.filterTo(ArrayList()) { it != toCurrency && it.amount <= 0 }

    fun toCurrency(): Currency? = toCurrency

    fun fromCurrency(): Currency? = fromCurrency

    /** A new target drops a from-currency that is now the same. */
    @Synchronized
    fun setToCurrency(currency: Currency?) {
        toCurrency = currency
        if (fromCurrency == currency) {
            fromCurrency = null
        }
    }

    @Synchronized
    fun setFromCurrency(currency: Currency?) {
        fromCurrency = currency
    }

    fun getSelectedCurrency(): Currency? = fromCurrency

    fun selectCurrency(currency: Currency?) = setFromCurrency(currency)

    fun isPostTrade(): Boolean = postTrade

    /** The conversion was sent: the screen shows its result step. */
    fun setPostTrade(postTrade: Boolean) {
        this.postTrade = postTrade
    }

    /**
     * Sends the conversion of amount of the from-currency into the to-currency (the converter's "FXC" convert, an
     * order of the pair that the server fills): done, the screen shows its result step and the balances are asked
     * again; refused, the preview sheet shows the server's reason.
     */
    fun convert(amount: Double) {
        val account = ControlRegistry.getInstance().currentAccount ?: return
        val from = fromCurrency ?: return
        val to = toCurrency ?: return
        val params = JSONObject().put("action", "convert").put("account", account.accountId).put("from", from.code)
            .put("to", to.code).put("amount", amount).put("origin", ConverterChartFlow.ORDER_ORIGIN)
        ControlRegistry.getInstance().sendMessage(CustomMessage(BaseConverterFlow.MESSAGE_TYPE, params.toString()), object : BaseCommand() {
            override fun onResponse(json: JSONObject?, response: ServerResponse?) {
                postTrade = true
                (activity as? ImpactCurrencyConverterActivity)?.refreshOnUiThread()
                requestCurrencies()
            }

            override fun onMessage(message: String?) {
                val screen = activity as? ImpactCurrencyConverterActivity
                screen?.runOnUiThread { screen.updatePreviewMessage(message ?: "") }
            }
        })
    }

    /** Back to choosing: the last conversion's result is no longer shown. */
    fun resetConversion() {
        postTrade = false
    }
}

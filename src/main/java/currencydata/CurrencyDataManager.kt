package currencydata

import account.AccountDataCallback
import control.ControlRegistry
import currency.BaseCurrencyProvider
import currency.Currency
import org.json.JSONObject

/**
 * The current account's currencies by code, asked from the account's cash page ({"baseCurrency",
 * "values": {code: amount}, "converting": [codes of working conversions]}) while a listener is started;
 * an answer that comes after stop is dropped.
 */
object CurrencyDataManager {

    interface Listener<T> {
        fun onSuccess(result: T)

        fun onFailure(reason: String)
    }

    @Volatile
    private var listener: Listener<Map<String, Currency>>? = null

    @JvmStatic
    fun start(listener: Listener<Map<String, Currency>>) {
        this.listener = listener
        val account = ControlRegistry.getInstance().currentAccount ?: return listener.onFailure("no account selected")
        ControlRegistry.getInstance().sendAccountMessage(account, BaseCurrencyProvider.CASH_PAGE, object : AccountDataCallback {
            override fun onData(data: JSONObject) {
                val base = data.optString("baseCurrency")
                val converting = data.optJSONArray("converting")?.let { codes -> (0 until codes.length()).map { codes.optString(it) } } ?: emptyList()
                val values = data.optJSONObject("values")
                val result = LinkedHashMap<String, Currency>()
                values?.keys()?.forEach { code -> result[code] = Currency(code, values.optDouble(code), code == base, code in converting) }
                if (this@CurrencyDataManager.listener === listener) listener.onSuccess(result)
            }

            override fun onFail(error: String) {
                if (this@CurrencyDataManager.listener === listener) listener.onFailure(error)
            }
        })
    }

    @JvmStatic
    fun stop() {
        listener = null
    }
}

package atws.activity.trades.symbolsearch

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import atws.activity.trades.filtertrades.FilterTradesViewModel.TradeFilterType
import atws.app.R
import atws.shared.util.RequestCodes
import org.json.JSONArray
import org.json.JSONObject
import resources.ResourceStrings

/**
 * The unlimited trades page's symbol search: the user types the symbols (separated by spaces) whose
 * trades the page shows in its time frame; they go back as the page's filters (JSON
 * [{"name": symbol, "type": "SYMBOL"}] under UNLIMITED_TRADES_FILTERS, result SYMBOL_SEARCH_RESULT).
 */
class SymbolSearchActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val padding = resources.getDimensionPixelSize(R.dimen.trades_sheet_row_padding)
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        val interval = TextView(this).apply { text = intent.getStringExtra(EXTRA_INTERVAL) }
        root.addView(interval)
        if (intent.getBooleanExtra(EXTRA_MAX_RESULTS_REACHED, false)) {
            root.addView(TextView(this).apply { text = ResourceStrings.getString(R.string.TRADES_MORE_RESULTS) })
        }
        val input = EditText(this).apply {
            hint = ResourceStrings.getString(R.string.TRADE_FILTER_TYPE_SYMBOL)
            setText(intent.getStringExtra(EXTRA_TEXT))
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            isSingleLine = true
            setOnEditorActionListener { v, _, _ ->
                finishWith(v.text.toString())
                true
            }
        }
        root.addView(input)
        setContentView(root)
    }

    private fun finishWith(text: String) {
        val type = intent.getStringExtra(EXTRA_TYPE) ?: TradeFilterType.SYMBOL.name
        val filters = JSONArray()
        text.split(' ', ',').map { it.trim().uppercase() }.filter { it.isNotEmpty() }.distinct().forEach {
            filters.put(JSONObject().put("name", it).put("type", type))
        }
        setResult(RequestCodes.SYMBOL_SEARCH_RESULT, Intent().putExtra(EXTRA_FILTERS, filters.toString()))
        finish()
    }

    companion object {
        const val EXTRA_FILTERS = "UNLIMITED_TRADES_FILTERS"
        const val EXTRA_TEXT = "atws.trades.symbolsearch.text"
        const val EXTRA_TYPE = "atws.trades.symbolsearch.type"
        const val EXTRA_INTERVAL = "atws.trades.symbolsearch.interval"
        const val EXTRA_MAX_RESULTS_REACHED = "atws.trades.symbolsearch.max_results"

        fun start(activity: Activity, launcher: ActivityResultLauncher<Intent>?, text: String?, type: TradeFilterType?,
                  interval: String?, maxResultsReached: Boolean) {
            val intent = Intent(activity, SymbolSearchActivity::class.java)
                .putExtra(EXTRA_TEXT, text)
                .putExtra(EXTRA_TYPE, (type ?: TradeFilterType.SYMBOL).name)
                .putExtra(EXTRA_INTERVAL, interval)
                .putExtra(EXTRA_MAX_RESULTS_REACHED, maxResultsReached)
            if (launcher != null) launcher.launch(intent) else activity.startActivity(intent)
        }
    }
}

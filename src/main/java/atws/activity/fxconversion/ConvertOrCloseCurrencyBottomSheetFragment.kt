/*
 * Offers two actions for currencies: open the converter, or close long and short positions against
 * the base currency. showOrConvert decides what happens. Outside web trading, or without summary
 * permission, it shows a message. A position that lacks a currency, is virtual, is non-cash or is
 * locked opens the converter directly. Otherwise base currencies are requested asynchronously, and
 * the sheet appears on success or a message on failure. The sheet reads the symbol and close
 * origin from arguments written by newInstance, and each option launches its screen and then
 * dismisses the sheet.
 */
package atws.activity.fxconversion

import atws.app.R
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import atws.activity.base.BaseActivity
import atws.activity.converter.CloseCurrenciesActivity
import atws.activity.converter.ConverterActivity
import atws.shared.ui.TwsBottomSheetDialogFragment
import atws.shared.util.ThemeUtil
import currency.BaseCurrencyProvider
import portfolio.Position
import resources.ResourceStrings
import common.StringUtils
import utils.FeatureChecks
import utils.Logger
import utils.TextFormatter

class ConvertOrCloseCurrencyBottomSheetFragment : TwsBottomSheetDialogFragment() {

    /**
     * The bottom sheet style follows the current dark or light theme.
     */
    override fun getTheme(): Int = if (ThemeUtil.isDarkTheme(requireContext())) R.style.BottomSheetDarkDialogStyle else R.style.BottomSheetLightDialogStyle

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.sheet_convert_or_close_currency, container, false)

        // Keys must match those written in newInstance; the symbol is null when no position was
        // passed.
        val symbol = arguments?.getString("atws.activity.symbol")
        val closeOrigin  = arguments?.getString("CLOSE_ORIGIN")

        val optionContainer = view.findViewById<ViewGroup>(R.id.options_container)
        // Options are added only while a context is attached; without one the container stays
        // empty.
        getContext()?.let { context ->
            optionContainer.addView(TextFormatter.createOptionViewWithIcon(context,
                                                             R.drawable.ic_primary_currency_exchange,
                                                             ResourceStrings.getString(R.string.CONVERT_CURRENCY_OPTION_TITLE),
                                                             ResourceStrings.getString(R.string.CONVERT_CURRENCY_OPTION_SUBTITLE),
                                                             true) {
                openConverter(requireActivity(), symbol)
                // Dismissing with state loss allowed avoids an exception if the activity state was
                // already saved.
                dismissAllowingStateLoss()
            })

            optionContainer.addView(TextFormatter.createOptionViewWithIcon(context,
                                                             R.drawable.ic_primary_currency_exchange_sub,
                                                             ResourceStrings.getString(R.string.CLOSE_LONG_SHORT_OPTION_TITLE),
                                                             ResourceStrings.getString(R.string.CLOSE_LONG_SHORT_OPTION_SUBTITLE, BaseCurrencyProvider.instance.baseCurrency()),
                                                             true) {
                // newInstance always stores a non-null origin, which this non-null assertion
                // depends on.
                showCloseCurrencyPage(requireActivity(), symbol, closeOrigin!!)
                dismissAllowingStateLoss()
            })
        }

        return view
    }

    companion object {
        /**
         * Passes no position, so the flow always requests base currencies and, on success, shows a
         * sheet with a null symbol.
         */
        @JvmStatic
        fun showDialog(fragmentManager: FragmentManager, activity: Activity, closeOrigin: String) = showOrConvert(fragmentManager, activity, closeOrigin)

        @JvmStatic
        fun showOrConvert(fragmentManager: FragmentManager, activity: Activity, closeOrigin: String, position: Position? = null) {
            // A null result means the case was handled here or asynchronously; a non-null string
            // is shown below as a message.
            val toastMessage = if (FeatureChecks.isWebTrading()) {
                if (FeatureChecks.canViewWebTradingSummary()) {
                    // Example: a locked cash position with a currency opens the converter, while
                    // an unlocked, non-virtual cash position with a currency goes on to the sheet,
                    // as does a null position.
                    if (position != null && (StringUtils.isNullOrEmpty(position.currency()) || position.isVirtual() || !position.isCash() || position.isLocked())) {
                        openConverter(activity, position.symbol())
                    } else {
                        BaseCurrencyProvider.instance.requestBaseCurrencies(object : BaseCurrencyProvider.Callback() {
                            override fun onSuccess(o: Any) {
                                // The untyped success result is cast to a list of strings before
                                // the sheet is shown.
                                showFragment(o as List<String>)
                            }

                            // On failure it shows the same message path as the synchronous cases
                            // and logs the reason.
                            override fun onFailure(reason: String?) {
                                val toastMessage = ResourceStrings.getString(R.string.CONVERT_CURRENCY_ERROR_TITLE)
                                if (activity is BaseActivity) {
                                    activity.showMessage(toastMessage, null, null)
                                } else {
                                    Toast.makeText(activity, toastMessage, Toast.LENGTH_LONG).show()
                                }
                                Logger.error("ConvertOrCloseCurrencyBottomSheetFragment.convertCurrencyOrShowDialog: failed to get base currency. Reason: $reason")
                            }

                            fun showFragment(baseCurrencies: List<String>) {
                                newInstance(position, closeOrigin).show(fragmentManager, "ConvertOrCloseCurrencyBottomSheetFragment")
                            }
                        })
                    }
                    // No immediate message: the converter was opened or the request is pending.
                    null
                } else {
                    ResourceStrings.getString(R.string.CONVERT_CURRENCY_PERMISSONS_ERROR_TITLE)
                }
            } else {
                ResourceStrings.getString(R.string.TWS_FUNCTION_NOT_SUPPORTED_WEB_ONLY, ResourceStrings.getString(R.string.WEB))
            }

            // A BaseActivity shows the message through its own showMessage; any other activity
            // falls back to a long Toast.
            if (toastMessage != null) {
                if (activity is BaseActivity) {
                    activity.showMessage(toastMessage, null, null)
                } else {
                    Toast.makeText(activity, toastMessage, Toast.LENGTH_LONG).show()
                }
            }
        }

        private fun openConverter(activity: Activity, symbol: String?) {
            // The activity must be a BaseActivity, otherwise the cast throws ClassCastException.
            ConverterActivity.start(activity as BaseActivity, symbol)
        }

        private fun showCloseCurrencyPage(activity: Activity, symbol: String?, closeOrigin: String) {
            // With a symbol the per-symbol close flow runs; without one, the activity listing all
            // currencies opens.
            if (symbol != null) {
                BaseCloseCurrencyBottomSheetFragment.showCloseCurrencyOrCancelTime(activity, symbol, closeOrigin)
            } else {
                CloseCurrenciesActivity.start(activity as BaseActivity, closeOrigin)
            }
        }

        /**
         * Stores the position's symbol, or null when there is no position, together with the close
         * origin.
         */
        fun newInstance(position: Position?, closeOrigin: String): ConvertOrCloseCurrencyBottomSheetFragment {
            val instance = ConvertOrCloseCurrencyBottomSheetFragment()
            instance.arguments = Bundle().also {
                it.putString("atws.activity.symbol", position?.symbol())
                it.putString("CLOSE_ORIGIN", closeOrigin)
            }
            return instance
        }
    }
}

/*
 * Adapts the unlimited trades list for the impact app. onViewCreatedGuarded inflates the promo
 * stub and wraps trade_push_adv in a prompt. On restore, if the feature is enabled and the impact
 * trades point is not yet shown, the fragment requests the "TP" FYI configuration and shows or
 * dismisses the prompt on the main thread based on the reply. Trade details open in
 * ImpactTradeDetailsActivity via intent extras, and new subscriptions get the impact transaction
 * history flag from the fragment arguments.
 */
package atws.impact.trades

import atws.app.R
import resources.ResourceStrings
import fyiconfig.Confirmation
import prompts.TradePushPrompt as TradePushView
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.annotation.LayoutRes
import atws.activity.trades.unlimited.OpenTradeDetailsEvent
import atws.activity.trades.unlimited.UnlimitedTradesFragment
import atws.activity.trades.unlimited.UnlimitedTradesSubscription
import atws.impact.transactionhistory.ImpactTradeDetailsActivity
import atws.shared.activity.base.BaseSubscription
import atws.shared.app.BaseClient
import atws.shared.fyi.FyiDisclaimerFragment
import atws.shared.fyi.TradePushAdvShowPoint
import atws.shared.util.BaseUIUtil
import com.google.android.material.snackbar.Snackbar
import java.util.function.Consumer
import utils.FeaturesHelper

class ImpactUnlimitedTradesFragment : UnlimitedTradesFragment() {

    /**
     * Stays null until onViewCreatedGuarded runs, and showTradePushAdvIfNeeded does nothing while
     * it is null.
     */
    var tradePushView: TradePushView? = null

    private fun showTradePushAdvIfNeeded() {
        tradePushView?.let { promo ->
            if (FeaturesHelper.getInstance().isTradePushAdvEnabled() && !TradePushAdvShowPoint.IMPACT_TRADES.isShown()) {
                // If no FYI registration exists, the safe call skips the request, and the prompt
                // is neither shown nor dismissed.
                BaseClient.getInstance().getFyiRegistration()?.requestFyiConfiguration(
                    "TP",
                    Consumer { confirmation -> onFyiConfigLoaded(promo, this, confirmation) },
                )
            } else {
                // Reached when the feature is off or the point was already marked shown.
                dismissPromo(promo)
            }
        }
    }

    override fun openTradeDetails(event: OpenTradeDetailsEvent) {
        val intent = Intent(activity, ImpactTradeDetailsActivity::class.java).let {
            it.putExtra("atws.trade.unlimited.json", event.tradeJson)
            it.putExtra("atws.trade.unlimited.code_desc", event.codeDescription)
            it
        }
        startActivity(intent)
    }

    override fun onRestoreHook() {
        super.onRestoreHook()
        showTradePushAdvIfNeeded()
    }

    override fun setupHintView(introView: View) { }

    override fun showSnackbar(snack: Snackbar) {
        val subscription = getSubscription4() as UnlimitedTradesSubscription?
        if (subscription != null && subscription.hasBottomPanel()) {
            // raise the snackbar by the bottom button height and margins
            snack.let {
                (it.view.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    // The margin is the sum of three dimensions. For example, values of 48, 16 and
                    // 8 px give a bottom margin of 72 px.
                    bottomMargin = ResourceStrings.getDimensionPixelSize(R.dimen.buny_button_height) + ResourceStrings.getDimensionPixelSize(R.dimen.app_base_margin_2x) + ResourceStrings.getDimensionPixelSize(R.dimen.buny_screen_with_margins_width)
                }
                // Assigning the params back makes the view apply the changed margin before show.
                it.view.layoutParams = (it.view.layoutParams as ViewGroup.MarginLayoutParams)
                it.show()
            }
        } else {
            // With no subscription or no bottom panel, the base placement is used.
            super.showSnackbar(snack)
        }
    }

    override fun onViewCreatedGuarded(root: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(root, savedInstanceState)
        (root.requireViewById<View>(R.id.promo_view_stub) as ViewStub).let { promoViewStub ->
            promoViewStub.setLayoutResource(R.layout.impact_transaction_promo_view)
            // Inflation must come first, because the trade_push_adv view is looked up after it.
            promoViewStub.inflate()
        }
        tradePushView = TradePushView(root.findViewById(R.id.trade_push_adv))
    }

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg attr: Any?): UnlimitedTradesSubscription {
        return (super.createSubscription(key, *attr)).also {
            // Defaults to false when the key is absent; requireArguments throws if the fragment
            // has no arguments.
            it.setImpactTransactionHistory(requireArguments().getBoolean("atws.impact.transactionhistory", false))
        }
    }

    @LayoutRes
    override fun getLayoutResId() = R.layout.impact_transaction_history_fragment

    companion object {
        /**
         * After this, showTradePushAdvIfNeeded dismisses the prompt instead of requesting
         * configuration.
         */
        fun markImpactTradesShown() = TradePushAdvShowPoint.IMPACT_TRADES.markAsShown()

        private fun dismissPromo(promo: TradePushView) =  promo.dismiss()

        private fun onFyiConfigLoaded(
            promo: TradePushView,
            fragment: ImpactUnlimitedTradesFragment,
            fyiConfiguration: Confirmation,
        ) {
            // The prompt shows only when the configuration is not enabled and is dismissed
            // otherwise. Both branches post to the main thread because they change views from the
            // callback.
            if (!fyiConfiguration.isEnabled()) {
                BaseUIUtil.runOnMainThread {
                    showTradePushDialog(promo, fragment)
                }
            } else {
                BaseUIUtil.runOnMainThread {
                   dismissPromo(promo)
                }
            }
        }

        private fun showTradePushDialog(
            promo: TradePushView,
            fragment: ImpactUnlimitedTradesFragment,
        ) {
            val title = ResourceStrings.getString(R.string.IMPACT_TRADE_PUSH_TITLE)
            val body = ResourceStrings.getString(R.string.IMPACT_TRADE_PUSH_BODY)

            // The callbacks are the disclaimer opener, the not-now handler and
            // markImpactTradesShown, in that order.
            promo.show(title, body, { openFyiDisclaimer(fragment) }, { onNotNowClicked(fragment) }, ::markImpactTradesShown)
        }

        private fun openFyiDisclaimer(fragment: ImpactUnlimitedTradesFragment) {
            FyiDisclaimerFragment.open(fragment.requireActivity(), TradePushAdvShowPoint.IMPACT_TRADES)
        }
        private fun onNotNowClicked(fragment: ImpactUnlimitedTradesFragment) = TradePushAdvShowPoint.IMPACT_TRADES.processNotNowChoice(fragment)
    }
}

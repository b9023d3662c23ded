/*
 * Impact-style trades list that turns off the base screen's trade menu, account selector, period
 * selector and empty-view setup, filters trades by one contract kind and uses ImpactTradesAdapter.
 * It also drives a trade-push prompt. After each restore, maybeShowTradePushAdvisory asks the FYI
 * registration for the "TP" notification status. onTradePushStatus then moves to the UI thread and
 * shows or hides the prompt. The prompt's callbacks open the disclaimer, record a not-now choice
 * or mark the IMPACT_TRADES show point as shown, and noTradesView must exist before any of this
 * runs.
 */
package atws.impact.trades;

import resources.ResourceStrings;

import fyiconfig.Confirmation;

import prompts.TradePushPrompt;

import app.format.ContractKey;
import app.notifications.AnalyticsTracker;
import app.trades.TradesViewModel;

import tradesui.ImpactTradesAdapter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;

import atws.activity.trades.TradesAdapter;
import atws.activity.trades.TradesFragment;
import atws.shared.app.BaseClient;
import atws.shared.fyi.FyiDisclaimerFragment;
import atws.shared.fyi.TradePushAdvShowPoint;
import atws.shared.util.BaseUIUtil;

import java.util.function.Consumer;

import org.json.JSONException;

import utils.FeaturesHelper;

public class ImpactTradesFragment extends TradesFragment {
    /**
     * Null until onViewCreatedGuarded inflates the stub and wraps it, so the show and hide methods
     * depend on the view having been created.
     */
    public TradePushPrompt noTradesView;

    @Override
    public boolean isTradeMenuEnabled() {
        return false;
    }

    @Override
    public boolean showsAccountSelector() {
        return false;
    }

    @Override
    public boolean showsPeriodSelector() {
        return false;
    }

    @Override
    public void setupEmptyView() {
    }

    public final void maybeShowTradePushAdvisory() {
        // The status is queried only when the feature flag is on and the IMPACT_TRADES show point
        // has not been shown; in every other case the prompt is hidden at once.
        if (FeaturesHelper.instance().isTradePushAdvEnabled() && !TradePushAdvShowPoint.IMPACT_TRADES.isShown()) {
            AnalyticsTracker fyiRegistration = BaseClient.getInstance().getFyiRegistration();
            // Without a registration no status can be requested, and the prompt is left in
            // whatever state it had.
            if (fyiRegistration != null) {
                // The answer arrives through this consumer, which passes it straight to
                // onTradePushStatus.
                fyiRegistration.requestNotificationStatus("TP", new Consumer<Confirmation>() {
                    @Override
                    public void accept(Confirmation confirmation) {
                        ImpactTradesFragment.this.onTradePushStatus(confirmation);
                    }
                });
                return;
            }
            return;
        }
        this.noTradesView.hide();
    }

    public final void showTradePushDisclaimer() {
        FyiDisclaimerFragment.showDisclaimer(requireActivity(), TradePushAdvShowPoint.IMPACT_TRADES);
    }

    public final void processTradePushNotNow() {
        TradePushAdvShowPoint.IMPACT_TRADES.processNotNowChoice(this);
    }

    public final void showTradePushPrompt() {
        // The three runnables are passed in order: the disclaimer action, the not-now action and
        // the call that marks the show point as shown.
        this.noTradesView.show(ResourceStrings.getString(2132086125), ResourceStrings.getString(2132086117), new Runnable() {
            @Override
            public final void run() {
                ImpactTradesFragment.this.showTradePushDisclaimer();
            }
        }, new Runnable() {
            @Override
            public final void run() {
                ImpactTradesFragment.this.processTradePushNotNow();
            }
        }, new Runnable() {
            @Override
            public final void run() {
                TradePushAdvShowPoint.IMPACT_TRADES.markAsShown();
            }
        });
    }

    public final void hideTradePushPrompt() {
        this.noTradesView.hide();
    }

    public final void onTradePushStatus(Confirmation confirmation) {
        // Views are touched only on the UI thread, so each branch posts its show or hide through
        // BaseUIUtil.runOnUiThread instead of calling it directly.
        if (!confirmation.isSubscribed()) {
            BaseUIUtil.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    ImpactTradesFragment.this.showTradePushPrompt();
                }
            });
        } else {
            BaseUIUtil.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    ImpactTradesFragment.this.hideTradePushPrompt();
                }
            });
        }
    }

    @Override
    public void onRestoreHook() {
        super.onRestoreHook();
        // The advisory check is repeated on every restore, after the base hook has run.
        maybeShowTradePushAdvisory();
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle bundle) throws JSONException {
        super.onViewCreatedGuarded(view, bundle);
        ((TradesViewModel) getOrCreateSubscription2()).setContractFilter(ContractKey.ofKind(127), true);
        ListView listView = this.listView;
        if (listView != null) {
            BaseUIUtil.removeDivider(listView);
        }
        // The stub must be inflated before requireViewById, or that lookup throws because the view
        // would not exist yet.
        ViewStub viewStub = (ViewStub) view.requireViewById(2131430353);
        viewStub.setLayoutResource(2131624657);
        viewStub.inflate();
        this.noTradesView = new TradePushPrompt(view.requireViewById(2131430352));
    }

    @Override
    public TradesAdapter createTradesAdapter() {
        return new ImpactTradesAdapter(this);
    }
}

/*
 * Hosts a chart in price-select mode next to a price panel and two price-type buttons, and keeps
 * the chart trader's lines and the order-entry price selector in step in both directions.
 * Order-entry changes come in through onOeChange, which decides whether the chart trader applies,
 * refreshes the price-type buttons and pushes the order into the chart trader while m_oeChanging
 * is set. Trader line touches come back through m_chartTraderListener on the UI thread to
 * onChartTraderChange2, which copies changed, formatted prices into the ChartTraderLineControl
 * given to setPriceSelectProvider. applyAlpha and hideSlidePanel fade the views as the slide panel
 * moves, and prices from the chart are copied only while the panel is fully opaque. Chart state is
 * written to the controller's bundle in onPostCreate and read back in onRestoreHook, where the
 * trader listener is removed and re-added.
 */
package atws.activity.orders;

import atws.app.R;
import app.contract.SecurityType;

import dialogs.ConfigDialogFactory;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.FragmentActivity;

import atws.activity.base.BaseActivity;
import atws.activity.base.BaseFragment;
import atws.shared.activity.base.BaseActivityScreen;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.ChartCallbacks;
import atws.shared.activity.orders.OrderEntryDataHolder;
import atws.shared.activity.orders.PriceSelectPanel;
import atws.shared.chart.ChartEventListener;
import atws.shared.chart.ChartSettingsDialog;
import atws.shared.chart.ChartTraderLine;
import atws.shared.chart.ChartTraderLinePriceType;
import atws.shared.chart.ChartTraderLineControl;
import atws.shared.chart.ChartTraderLineType;
import atws.shared.chart.ChartView;
import atws.shared.chart.ChooserHolder;
import atws.shared.chart.RequestBundles;
import atws.shared.persistent.PersistentSettings;
import atws.shared.ui.table.AdjustableTextView;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.ThemeUtil;

import common.StringUtils;

import control.ControlRegistry;
import control.OrderTypes;
import control.Record;

import contractdetails.ContractDetailsData;

import java.util.List;

import orders.OrderRulesResponse;
import orders.OrderTypeToken;

import org.json.JSONException;

import utils.Logger;

public class ChartPriceSelectFragment<PA extends BaseActivity> extends BaseFragment<ChartPriceSelectOrdersFragment> implements ChartCallbacks.ChartListener {

    // Off-class references
    public Record m_record;
    /**
     * Created in onCreateGuarded2 and used by onOeChange to post a chart resize after the
     * requested layout.
     */
    public Handler m_handler;
    // Views
    public ViewGroup m_chartContainer;
    /**
     * Set to null in onBeforeDestroy, so the layout callback, updateChartSize, updateRecord and
     * createDialog check for null before using it.
     */
    public ChooserHolder m_chartView;
    public PriceSelectPanel m_priceSelectPanel;
    public PriceTypeViews m_priceTypeViews;
    // Flags
    // true while order entry updates the chart trader; trader changes are ignored then.
    public boolean m_oeChanging;
    // true when the slide panel price selector is fully visible
    public boolean m_isSlidePanelPriceSelectorVisible;
    /**
     * Cached result of isChartTraderSupported2 from the last onOeChange that had a provider; it
     * starts false, so trader events before that call are dropped.
     */
    public boolean m_isChartTraderSupported;
    // Dialogs
    public ChartSettingsDialog m_dialog;
    // Price selector in Order Edit.
    public ChartTraderLineControl m_priceSelectProvider;
    // Listener
    public RequestBundles.TraderLineListener m_chartTraderListener = new RequestBundles.TraderLineListener() {
        @Override
        public void onTraderLineTouched(final ChartTraderLine a_line, MotionEvent a_motionEvent) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ChartPriceSelectFragment.this.onChartTraderChange2();
                    }
                });
            }
        }
    };

    @Override
    public void onCreateGuarded2(Bundle a_savedInstanceState) {
        if (RequestBundles.isLogEnabled()) {
            Logger.debug("ChartPriceSelectFragment.onCreateGuarded()");
        }
        // The record comes from the hosting activity's intent; createViewGuarded and
        // createSubscription both read m_record, so this must run before them.
        m_record = ContractDetailsData.fromIntent(getActivity().getIntent()).getRecord();
        m_handler = new Handler();
    }

    @Override
    public View createViewGuarded(LayoutInflater a_inflater, ViewGroup a_container, Bundle a_savedInstanceState) {
        if (RequestBundles.isLogEnabled()) {
            Logger.debug("ChartPriceSelectFragment.onCreateViewGuarded()");
        }
        View view = a_inflater.inflate(R.layout.chart_price_select_fragment, a_container, false);
        m_chartContainer = (ViewGroup) view.findViewById(R.id.chart_container);
        // getController creates the subscription on demand, so building the chart here can be the
        // first call that creates it.
        m_chartView = new ChooserHolder(getActivity(), m_chartContainer, true, getController(), ChartView.Mode.priceSelect, m_record);
        View chartView = m_chartView.getContentView();
        m_chartContainer.addView(chartView);
        // Before the first layout pass the container has zero width and height, so sizing the
        // chart has to wait for this callback.
        m_chartContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            @SuppressWarnings("deprecation")
            public void onGlobalLayout() {
                // Removed at once so the refresh runs only after the first layout; otherwise every
                // later layout would refresh the chart again.
                m_chartContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // the chart view may already be destroyed at this point
                if (m_chartView == null) {
                    return;
                }
                // refresh the chart once the container is laid out
                m_chartContainer.requestLayout();
                // Posted so the refresh and the size update run after the layout requested above,
                // when the container has its final size.
                m_chartContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        getController().refreshChart();
                        ChartPriceSelectFragment.this.updateChartSize();
                    }
                });
            }
        });

        View pricePanel = view.findViewById(R.id.chart_price_panel);
        // This flag decides what a click on the price panel does: open the price editor or show
        // the config dialog (see onSelectorToggled).
        boolean isOrderTypeSelectable = OrderTypes.isOrderTypeSelectable(m_record.getSecType());
        m_priceSelectPanel = new PriceSelectPanel(getActivity(), pricePanel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChartPriceSelectFragment.this.onSelectorToggled(isOrderTypeSelectable, v);
            }
        }, isOrderTypeSelectable, m_record);

        m_priceTypeViews = new PriceTypeViews(view);

        View closeView = view.findViewById(R.id.close_price_editor);
        if (BaseUIUtil.isRtl()) {
            // Mirrors the close icon horizontally in right-to-left layouts.
            closeView.setScaleX(-1); //RTL
        }
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChartPriceSelectFragment.this.onCloseClick(v);
            }
        });
        return view;
    }

    @Override
    public void onBeforeDestroy() {
        // Nulling the field makes a second call a no-op and tells the pending layout callback that
        // the chart is gone.
        if (m_chartView != null) {
            m_chartView.destroy();
            m_chartView = null;
        }
    }

    @Override
    public void onPostCreate() {
        super.onPostCreate();
        // Paired with addTraderLineListener in onRestoreHook; the states saved here go into the
        // controller's bundle that onRestoreHook reads back.
        getChartTrader().removeTraderLineListener(m_chartTraderListener);

        if (m_chartView != null) {
            Bundle states = getController().getChartStates();
            m_chartView.saveStates(states);
        }
    }

    @Override
    public void onRestoreHook() {
        super.onRestoreHook();

        getChartTrader().addTraderLineListener(m_chartTraderListener);
        m_priceSelectPanel.refresh();

        // get chart states and restore them
        Bundle states = getController().getChartStates();
        m_chartView.restoreStates(states);
    }

    @Override
    public void onViewCreatedGuarded(View a_view, Bundle a_savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(a_view, a_savedInstanceState);
        boolean showXButton = ControlRegistry.getInstance().getSessionTracker().isEnabled();
        // Visibility of the close (X) button follows whether the session tracker is enabled.
        BaseUIUtil.setVisible(a_view.findViewById(R.id.close_price_editor), showXButton);
    }

    @Override
    public ChartEventListener getChartListener() {
        return m_chartView;
    }

    @Override
    public BaseSubscription.SubscriptionKey getSubscriptionStatus() {
        // The index is -1 when there is no activity, no intent or no such extra; it is combined
        // with the parent key to form the subscription key.
        Intent intent = (getActivity() != null) ? getActivity().getIntent() : null;
        int index = (intent != null) ? intent.getIntExtra("atws.contractdetails.index", -1) : -1;
        BaseSubscription.SubscriptionKey parentKey = super.getSubscriptionStatus();
        return new ChartPriceSelectOrdersFragment.ConidSubscription(parentKey, index);
    }

    public void updateRecord(final Record a_record) {
        // The panel is updated on the UI thread, while the chart is updated at once on the
        // caller's thread, so the chart can change before the panel does.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                ChartPriceSelectFragment.this.onRecordChanged(a_record);
            }
        });
        if (m_chartView != null) {
            m_chartView.updateRecord(a_record);
        }
    }

    public final void onRecordChanged(Record a_record) {
        m_priceSelectPanel.updateRecord(a_record);
    }

    @Override
    public ChartPriceSelectOrdersFragment createSubscription(BaseSubscription.SubscriptionKey a_key, Object... a_args) {
        // The subscription is built from m_record, so onCreateGuarded2 must already have read it.
        return new ChartPriceSelectOrdersFragment(m_record, a_key);
    }

    @Override
    public Dialog createDialog(int a_id, Bundle a_dialogArgs, Activity a_activity) {
        // The dialog is kept in m_dialog so dismissSettingsDialog can close it; without a chart
        // view the request goes to the base class.
        if (a_id == 40 && m_chartView != null) {
            boolean night = ThemeUtil.isNightMode(getContext());
            m_dialog = new ChartSettingsDialog(a_activity, m_chartView, m_record, (BaseActivityScreen) getSubscription4(), night);
            m_dialog.setOwnerActivity(a_activity);
            return m_dialog;
        } else {
            return super.createDialog(a_id, a_dialogArgs, a_activity);
        }
    }

    /**
     * Walks every trader line and, for price lines, copies the line's formatted price into the
     * provider when it differs. Example: if formatPrice turns 101.237 into 101.24 and the provider
     * holds 101.2, the provider gets 101.24, and the subscription is marked dirty when the trader
     * has no active order; if the provider already holds 101.24, nothing is set.
     */
    public final void onChartTraderChange2() {
        boolean traderLog = RequestBundles.isLogEnabled();
        if (traderLog) {
            Logger.debug("ChartPriceSelectFragment.onChartTraderChange() inOeChange=" + m_oeChanging);
        }
        // Ignore trader events while order entry updates the chart trader.
        if (m_oeChanging) {
            return;
        }

        if (!m_isChartTraderSupported) {
            return;
        }

        List<ChartTraderLine> traderLines;
        // Without a price rule the lines are not read at all and only a warning is logged.
        if (getController().getPriceRule() != null) {
            traderLines = getChartTrader().getLines();
        } else {
            Logger.warning("onChartTraderChange() no priceRule - ignored");
            return;
        }

        ChartTraderLineControl panel = getPriceSelectProvider();
        if (traderLog) {
            Logger.debug(" lines=" + traderLines + "; priceSelectProvider=" + panel);
        }
        // If there is no provider we do not proceed with changing price.
        if (panel != null) {
            for (ChartTraderLine line : traderLines) {
                if (traderLog) {
                    Logger.debug("  line=" + line);
                }
                ChartTraderLineType type = line.getType();
                if (type == ChartTraderLineType.price) {
                    boolean isGuessPrice = line.isGuessPrice();
                    ChartTraderLinePriceType priceType = line.getPriceType();
                    if (traderLog) {
                        Logger.debug("    priceType=" + priceType + "; isGuessPrice=" + isGuessPrice + "; m_isSlidePanelPriceSelectorVisible=" + m_isSlidePanelPriceSelectorVisible);
                    }
                    // process only if the panel is fully visible and the line is not a guess price
                    if (m_isSlidePanelPriceSelectorVisible && !isGuessPrice) {
                        double priceIn = line.getPrice();
                        // take the price in the formatted variant from the trader.
                        double linePrice = getChartTrader().formatPrice(priceIn);
                        if (traderLog) {
                            Logger.debug("     priceIn=" + priceIn + "; linePrice=" + linePrice);
                        }
                        Object currentPrice = panel.getPrice(priceType);
                        if (traderLog) {
                            Logger.debug("     priceType=" + priceType + "; limitPrice=" + linePrice + "; currentPrice=" + currentPrice);
                        }
                        boolean isChanged = isPriceChanged(linePrice, currentPrice);
                        if (isChanged) {
                            panel.setPrice(priceType, linePrice);
                            // Dirty is set only when the trader reports no active order.
                            if (getChartTrader().getActiveOrder() == null) {
                                ((ChartPriceSelectOrdersFragment) getSubscription4()).setDirty(true);
                            }
                        }
                    }

                    // The button selection follows the changed line even when its price was not
                    // copied above.
                    if (line.isChanged()) {
                        m_priceTypeViews.selectPriceType(priceType);
                    }
                }
            }
        }
    }

    /**
     * A null current price counts as a change; otherwise the two doubles are compared exactly, and
     * b must be a Double. Examples: (1.5, null) gives true, (1.5, 1.5) gives false, (1.5, 1.25)
     * gives true.
     */
    public static boolean isPriceChanged(double a, Object b) {
        return b == null || ((Double) b).doubleValue() != a;
    }

    /**
     * Does nothing until a price-select provider has been set.
     */
    public void onOeChange(OrderEntryDataHolder a_oeData, Long hintId, OrderRulesResponse or) {
        ChartTraderLineControl panel = getPriceSelectProvider();
        if (panel != null) {
            boolean isChartTraderSupported = isChartTraderSupported2(a_oeData);
            if (RequestBundles.isLogEnabled()) {
                Logger.debug("ChartPriceSelectFragment.onOeChange() isChartTraderSupported=" + isChartTraderSupported);
            }
            m_isChartTraderSupported = isChartTraderSupported;
            // Update chart view if it's supported.
            if (isChartTraderSupported) {
                m_priceTypeViews.updatePriceTypes(a_oeData.getOrderType());
                getRootView().requestLayout();
                // The flag is held for the length of updateOrder, so trader events handled during
                // that call return early in onChartTraderChange2 instead of writing prices back
                // into order entry.
                m_oeChanging = true;
                getChartTrader().updateOrder(a_oeData, hintId, or);
                m_oeChanging = false;
                // The resize is posted after the layout requested above and is skipped if the
                // fragment is no longer resumed when it runs.
                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isResumed()) {
                            ChartPriceSelectFragment.this.updateChartSize();
                        }
                    }
                });
            }
            // Trader lines are shown only when the chart trader is supported and the persistent
            // price-chart-in-order-entry setting is on; the invalidate redraws the chart with that
            // state.
            panel.setTraderLinesVisible(isChartTraderSupported && PersistentSettings.instance.isPriceChartInOe());
            if (m_chartView != null) {
                m_chartView.getChartView().invalidate();
            }
        }
    }

    /**
     * Creates the subscription on demand and returns its chart callbacks; every chart-trader call
     * in this class goes through here.
     */
    private ChartCallbacks getController() {
        return ((ChartPriceSelectOrdersFragment) getOrCreateSubscription2()).getSubscription();
    }

    private RequestBundles getChartTrader() {
        return getController().getChartTrader();
    }

    public void setPriceSelectProvider(ChartTraderLineControl priceSelectProvider) {
        m_priceSelectProvider = priceSelectProvider;
    }

    public void openPriceEditor() {
        getController().openPriceEditor();
    }

    public void resetSelector() {
        m_priceSelectPanel.resetSelector();
    }

    /**
     * A no-op after destroy; before the first layout the container reports 0 for both width and
     * height.
     */
    public void updateChartSize() {
        if (m_chartView == null) {
            return;
        }
        int w = m_chartContainer.getWidth();
        int h = m_chartContainer.getHeight();
        m_chartView.setSize(w, h);
    }

    public void resetPriceSelector() {
        m_priceSelectPanel.refresh();
    }

    /**
     * When order types are selectable, the price editor opens only if a provider is set and
     * reports the price as editable; otherwise ConfigDialogFactory shows its dialog for the
     * record.
     */
    public final void onSelectorToggled(boolean a_isOrderTypeSelectable, View a_view) {
        FragmentActivity parent = getActivity();
        if (a_isOrderTypeSelectable) {
            ChartTraderLineControl priceSelectProvider = m_priceSelectProvider;
            if (priceSelectProvider != null && priceSelectProvider.isPriceEditable()) {
                openPriceEditor();
            }
        } else {
            ConfigDialogFactory.showDialog(parent, m_record);
        }
    }

    private void onCloseClick(View a_view) {
        // The provider must be set by the time the close view is clicked, as the result is used
        // without a null check.
        getPriceSelectProvider().closePriceSelector();
    }

    public final ChartTraderLineControl getPriceSelectProvider() {
        return m_priceSelectProvider;
    }

    public void dismissSettingsDialog() {
        if (m_dialog != null && m_dialog.isShowing()) {
            m_dialog.dismiss();
        }
    }

    /**
     * Returns false without a host activity and for a stop-limit order being modified; otherwise
     * every condition must hold: the order or its price field for this type is editable, the order
     * type and contract are supported, the exchange is not the BAG key, and the order is not
     * read-only. Example: an editable limit order on a supported contract whose exchange is the
     * BAG key gives false.
     */
    public boolean isChartTraderSupported2(OrderEntryDataHolder a_oeData) {
        Activity host = getHostActivity();
        if (host == null) {
            return false;
        }
        final OrderTypeToken type = a_oeData.getOrderType();
        boolean orderTypeSupported = RequestBundles.isOrderTypeSupported(type);
        boolean contractSupported = RequestBundles.isContractSupported(m_record);
        // This early exit comes before the exchange is read from the host's intent.
        if (type == OrderTypeToken.STOP_LIMIT && a_oeData.isModifying()) {
            return false;
        }

        final String exchange = ContractDetailsData.fromIntent(host.getIntent()).getExchange().getExchange();
        // The exchange from the host's intent is compared with the BAG security type key.
        boolean isBagOrCloseSide = StringUtils.areEqual(SecurityType.BAG.getKey(), exchange);
        boolean editable = (a_oeData.isEditable() || a_oeData.isFieldEditable(RequestBundles.getPriceField(type)));
        if (RequestBundles.isLogEnabled()) {
            Logger.debug("isChartTraderSupported() conidExch=" + m_record.getConidExch() + "; orderTypeSupported=" + orderTypeSupported + "; contractSupported=" + contractSupported + "; editable=" + editable + "; isBagOrCloseSide=" + isBagOrCloseSide);
        }
        return editable && orderTypeSupported && contractSupported && !isBagOrCloseSide && !a_oeData.isReadOnly();
    }

    /**
     * Makes the chart, the price-type buttons and the price panel fully transparent; unlike
     * applyAlpha it leaves m_isSlidePanelPriceSelectorVisible unchanged.
     */
    public void hideSlidePanel() {
        m_chartContainer.setAlpha(0.f);
        m_priceTypeViews.setViewAlpha(0f);
        m_priceSelectPanel.setAlpha(0f);
    }

    /**
     * Two buttons, each bound to one trader price type; a click makes that type active in the
     * chart trader, and selectPriceType mirrors the trader's choice back onto the buttons.
     */
    public class PriceTypeViews {

        public final View container;
        public final AdjustableTextView primaryButton;
        public final AdjustableTextView secondaryButton;

        public ChartTraderLinePriceType primaryPriceType;
        public ChartTraderLinePriceType secondaryPriceType;

        public PriceTypeViews(View a_parent) {
            container = a_parent.findViewById(R.id.price_type_buttons_container);
            primaryButton = (AdjustableTextView) a_parent.findViewById(R.id.primary_price_button);
            primaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The price type is read when the button is clicked, so it reflects the latest
                    // updatePriceTypes and is null while the buttons are hidden.
                    getChartTrader().setActivePriceType(primaryPriceType);
                }
            });
            secondaryButton = (AdjustableTextView) a_parent.findViewById(R.id.secondary_price_button);
            secondaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getChartTrader().setActivePriceType(secondaryPriceType);
                }
            });
        }

        public void setViewAlpha(float a_alpha) {
            container.setAlpha(a_alpha);
        }

        /**
         * A type that matches neither button leaves the selection as it was.
         */
        public void selectPriceType(ChartTraderLinePriceType a_type) {
            if (primaryPriceType == a_type) {
                selectPrimary();
            } else if (secondaryPriceType == a_type) {
                selectSecondary();
            }
        }

        public final void selectPrimary() {
            primaryButton.setSelected(true);
            secondaryButton.setSelected(false);
        }

        public final void selectSecondary() {
            primaryButton.setSelected(false);
            secondaryButton.setSelected(true);
        }

        /**
         * The buttons show only when the order type has at least two price types; the first two
         * are used and any further ones are ignored. With zero or one type the container is hidden
         * and both fields become null.
         */
        public void updatePriceTypes(OrderTypeToken a_orderType) {
            List<ChartTraderLinePriceType> traderLinePriceTypes = RequestBundles.getPriceTypes(a_orderType);
            if (RequestBundles.isLogEnabled()) {
                Logger.debug(" chartTraderLinePriceTypes: " + traderLinePriceTypes);
            }
            boolean needShow = traderLinePriceTypes.size() > 1;
            ChartTraderLinePriceType newPrimaryPriceType = null;
            ChartTraderLinePriceType newSecondaryPriceType = null;
            if (needShow) {
                newPrimaryPriceType = traderLinePriceTypes.get(0);
                newSecondaryPriceType = traderLinePriceTypes.get(1);
                if (RequestBundles.isLogEnabled()) {
                    Logger.debug("  primaryPriceType: " + newPrimaryPriceType + "; secondaryPriceType=" + newSecondaryPriceType);
                }
            }
            BaseUIUtil.setVisible(container, needShow);
            if (needShow) {
                String primaryText = newPrimaryPriceType.description();
                String secondaryText = newSecondaryPriceType.description();
                primaryButton.setText(primaryText);
                secondaryButton.setText(secondaryText);
                // select the primary button when the primary price type changes
                if (primaryPriceType != newPrimaryPriceType) {
                    selectPrimary();
                }
            }
            primaryPriceType = newPrimaryPriceType;
            secondaryPriceType = newSecondaryPriceType;
        }
    }

    /**
     * a_alpha 0 gives chart alpha 1, the other views 1 and the visible flag true; 0.4 gives chart
     * 0.8, others 0.6 and false; 1 gives chart 0.5, others 0 and false.
     */
    public void applyAlpha(float a_alpha) {
        m_chartContainer.setAlpha(1.f - a_alpha / 2f);

        float reversedAlpha = 1 - a_alpha;
        m_priceTypeViews.setViewAlpha(reversedAlpha);
        m_priceSelectPanel.setAlpha(reversedAlpha);

        // Exact float comparison, so only an a_alpha of exactly 0 marks the price selector as
        // visible.
        m_isSlidePanelPriceSelectorVisible = (reversedAlpha == 1);
        if (RequestBundles.isLogEnabled()) {
            Logger.info("ChartPriceSelectFragment.applyAlpha:" + reversedAlpha + "; m_isSlidePanelPriceSelectorVisible=" + m_isSlidePanelPriceSelectorVisible);
        }
    }
}

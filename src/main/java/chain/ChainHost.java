package chain;

import android.app.Activity;
import android.view.View;

import app.optionchain.OptionChainTableAdapter;

import atws.shared.activity.combo.ChainSubscription;
import atws.shared.ui.TextBinder;

import contract.ColumnSpec;

import java.util.List;

import market.TickerField;

import oca.OcaView;

import orders.OrderParams;

import quotes.OptionQuote;

import utils.CapabilitySet;

/**
 * The screen an option chain's subscription works for: it shows the chain's table, title, status
 * and menu, and hands the subscription what the user does.
 */
public interface ChainHost {
    ChainSettings getDalbeDex();

    void runOnUi(Runnable runnable);

    boolean onQuoteUpdate(OptionQuote quote, TickerField downgradedTicker, String columnTag, boolean publish);

    OptionChainTableAdapter getTableAdapter();

    void updateTitle();

    void refreshTable();

    void applyCapabilities(CapabilitySet capabilitySet);

    void updateCapabilities(CapabilitySet c1, CapabilitySet c2, CapabilitySet c3, CapabilitySet c4);

    void updateToolbar();

    OcaView getAlternateOcaView();

    void updateExpiries();

    void updateHeader();

    void onRowsLoaded(ChainRequest request, List initialData);

    OcaView getOcaView();

    void setFullScreen(boolean fullScreen);

    boolean handleAction(String action);

    boolean isSelectionMode();

    ChainSubscription getSubscription();

    View findViewById(int id);

    Activity getActivity();

    TextBinder getTextBinder();

    void applyLayout(String appLayout);

    void showLoading();

    void hideLoading();

    void updateFooter();

    void showBottomSheet(String bottomSheetTag);

    void updateMenu();

    void updateStrikes();

    void updateStatus();

    /**
     * A tap on an option of the page of expiry (params: the option and its picked side; right: the
     * calls' or the puts' panel): picks it to sell (the bid's cell) or to buy, or unpicks it when
     * it was picked so. True when a pick changed (the table is drawn again).
     */
    boolean applyOrderChange(OrderParams params, ColumnSpec right, String expiry, boolean sell);

    /** The table shows these rows of the page (a row's symbol, or "first-last" for a run): their quotes are wanted. */
    void requestSymbols(ChainModel model, List<String> symbols);
}

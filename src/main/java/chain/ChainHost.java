package chain;

import android.app.Activity;
import android.view.View;

import app.optionchain.OptionChainTableAdapter;

import atws.shared.activity.combo.ChainSubscription;
import atws.shared.ui.TextBinder;

import java.util.List;

import market.TickerField;

import oca.OcaView;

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

    /** The table shows these rows of the page (a row's symbol, or "first-last" for a run): their quotes are wanted. */
    void requestSymbols(ChainModel model, List<String> symbols);
}

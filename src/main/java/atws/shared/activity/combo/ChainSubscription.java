package atws.shared.activity.combo;

import android.app.Activity;

import chain.ChainRequest;
import chain.ChainSettings;

import market.TickerField;

import quotes.OptionQuote;
import quotes.QuoteGroup;

import records.RecordCallback;

import utils.StringList;

/**
 * The subscription of an option chain: it asks the server for the chain (its expiries and strikes)
 * and the quotes of the rows in sight, keeps them across re-creation of the screen, and takes the
 * actions of the chain's menu and cells.
 */
public interface ChainSubscription {
    Activity getActivity();

    OptionChainRow getSelectedRow();

    boolean isFuturesOption();

    boolean canHandle(String action);

    QuoteGroup getQuoteGroup();

    void setSilent(boolean silent);

    boolean isActive();

    RecordCallback getRecordCallback();

    OptionChainSubscriptionLogic.OnFailAction getOnFailAction();

    RecordCallback getSecondaryRecordCallback();

    void requestChain(ChainRequest request);

    void updateChain(ChainRequest request, StringList stringList);

    void onShow();

    void onHide();

    void setRecordCallback(RecordCallback recordCallback);

    void setSecondaryRecordCallback(RecordCallback recordCallback);

    ChainSettings getDalbeDex();

    String getTitle();

    boolean hasData();

    boolean onExit(boolean volatileStatusExit);

    boolean isConnected();

    void onAction(String action);

    boolean onQuoteUpdate(OptionQuote quote, TickerField field, String columnTag, boolean updateWithVolatileTicker);
}

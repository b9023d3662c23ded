package contract;

import fields.FieldDefs;

import fix.message.FixMessage;

/** The requests of the contract screens' computations. */
public final class RequestFactory {
    /** The P&L computation of a position ("PNL": ID, EXCHANGE, SYMBOL, TRADING_CLASS). */
    public static final String PNL = "PNL";

    private RequestFactory() {
    }

    public static FixMessage createPnlRequest(String exchange, String symbol, String tradingClass) {
        FixMessage message = new FixMessage(PNL);
        message.addNewId();
        message.addField(FieldDefs.EXCHANGE.create(exchange));
        message.addField(FieldDefs.SYMBOL.create(symbol));
        if (tradingClass != null) {
            message.addField(FieldDefs.TRADING_CLASS.create(tradingClass));
        }
        return message;
    }
}

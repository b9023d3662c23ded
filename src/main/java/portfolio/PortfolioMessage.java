package portfolio;

import fields.FieldDefs;

import fix.message.FixMessage;

/**
 * Asks the portfolio of the selected account (message type "PF": ID, REQUEST_TYPE 1 to subscribe
 * (the server answers again at each change) or 0 to end the subscription, SNAP_FILL=1 for prices
 * alone). The server answers under the ID with a JSON payload (PortfolioCallback).
 */
public class PortfolioMessage extends FixMessage {
    public static final String TYPE = "PF";

    public PortfolioMessage() {
        super(TYPE);
    }

    public static PortfolioMessage create(boolean subscribe, boolean priceOnly) {
        PortfolioMessage m = new PortfolioMessage();
        m.addNewId();
        m.addField(FieldDefs.REQUEST_TYPE.create(subscribe ? 1 : 0));
        if (priceOnly) {
            m.addField(FieldDefs.SNAP_FILL.create(true));
        }
        return m;
    }

    /**
     * Subscribes the portfolio of the account: the totals of the row types (RowTypeFlags' encoded
     * flags) with the given columns, or the positions when no row types are given; a filtered list's
     * positions with its filter (FilterBuilderBase).
     */
    public static PortfolioMessage create(String account, String rowTypes, String columns, String filter) {
        PortfolioMessage m = create(true, false);
        if (account != null) {
            m.addField(FieldDefs.ACCOUNT.create(account));
        }
        if (rowTypes != null) {
            m.addField(FieldDefs.ROW_TYPES.create(rowTypes));
        }
        if (columns != null) {
            m.addField(FieldDefs.COLUMNS.create(columns));
        }
        if (filter != null) {
            m.addField(FieldDefs.PORTFOLIO_FILTER.create(filter));
        }
        return m;
    }
}

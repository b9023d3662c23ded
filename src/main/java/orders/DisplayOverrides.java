package orders;

/**
 * What an order ticket shows in place of its record's own values (OrderPreviewFacade's
 * preferred symbol, exchange and account), and the contract it is linked to, if any; a null
 * value leaves the record's own.
 */
public class DisplayOverrides {
    public final String symbol;
    public final String exchange;
    public final String account;
    public final String linkedContract;

    public DisplayOverrides(String symbol, String exchange, String account, String linkedContract) {
        this.symbol = symbol;
        this.exchange = exchange;
        this.account = account;
        this.linkedContract = linkedContract;
    }

    public String symbol() {
        return symbol;
    }

    public String exchange() {
        return exchange;
    }

    public String account() {
        return account;
    }

    /** The conidex of the contract the order is linked to; null when none. */
    public String linkedContract() {
        return linkedContract;
    }
}

package watchlist;

/**
 * The placeholder row at the end of a page: it stands for the contract the user may add.
 */
public class EmptyQuoteRow extends QuoteRow {

    public EmptyQuoteRow() {
        super(null);
        auxRow = true;
        setPlaceholder(true);
    }

    @Override
    public String getKey() {
        return "EMPTY";
    }
}

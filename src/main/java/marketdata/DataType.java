package marketdata;

/** The market depth asked for: the book of one exchange, or the book aggregated over all. */
public enum DataType {
    BOOK, AGGREGATED
}

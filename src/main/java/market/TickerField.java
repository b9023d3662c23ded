package market;

/**
 * A market data field of a quote that the server sent at a lower level than asked (a delayed or
 * frozen value), handed with the quote's update to the option chain's screen. No caller reads a
 * value of it yet.
 */
public class TickerField {
}

package orders;

/**
 * The contract and time in force of an order, as a one-off lookup request names them.
 */
public interface OrderState {
    String getSymbol();

    String getSecType();

    TimeInForce getTimeInForce();

    String getExchange();
}

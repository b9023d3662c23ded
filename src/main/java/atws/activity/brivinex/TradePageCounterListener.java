/*
 * Callback that receives the trade page counter type a user selected.
 */
package atws.activity.brivinex;

public interface TradePageCounterListener {
    void onTypeSelected(TradePageCounterType tradePageCounterType);
}

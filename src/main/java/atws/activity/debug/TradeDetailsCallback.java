/*
 * Receives the result of a trade-details request and writes a single line to the owning fragment's
 * logger. That line holds either the error message or the details object; accountCode is ignored
 * in both cases.
 */
package atws.activity.debug;

import ws.services.AggTradeDataService;

public class TradeDetailsCallback implements AggTradeDataService.AggTradeDetailsListener {
    public final WebSocketFragment fragment;

    public TradeDetailsCallback(WebSocketFragment tab)
    {
        fragment = tab;
    }

    @Override
    public void onError(String accountCode, String message)
    {
        fragment.logger().log(".requestTradeDetails.onError message=" + message);
    }

    @Override
    public void onTradeDetails(String accountCode, AggTradeDataService.AggTradeDetails aggTradeDetails)
    {
        fragment.logger().log(".requestTradeDetails.onTradeDetails aggTradeDetails=" + aggTradeDetails);
    }

}

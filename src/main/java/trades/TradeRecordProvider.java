package trades;

import tradedata.TradeData;

/** A row or holder that stands for one trade. */
public interface TradeRecordProvider {
    TradeData getTradeData();
}

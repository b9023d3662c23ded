package control;

import app.contract.CommissionInfo;
import app.contract.ConidExchange;

/** A row of contract data that lists show: a market-data Record, or another row of a contract. */
public interface ContractRecord {
    String getKey();

    ConidExchange conidEx();

    String getConidex();

    String getCode();

    String getSecType();

    String secType();

    String getExchange();

    String exchange();

    String getExchangeName();

    String getOrderType();

    String getLastText();

    /** 1 when the last price went up, -1 when it went down, 0 otherwise. */
    int getTrend();

    String maturity();

    String strike();

    String right();

    String multiplier();

    String companyName();

    /** The contract details, or null before they are loaded. */
    CommissionInfo details();
}

package control;

import app.contract.ConidExchange;

/** What a record is made from: the contract, its security type code and its symbol. */
public interface ContractRef {
    ConidExchange conidEx();

    String secType();

    String symbol();
}

package contracts;

import app.contract.ConidExchange;

/** A contract as a record is made from it: the contract and its security type code. */
public interface ContractDescriptor {
    ConidExchange conidEx();

    String secType();
}

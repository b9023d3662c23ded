package control;

import app.contract.Contract;

/** Something that stands for a contract (a record, a contract): company logos are looked up by its contract. */
public interface Instrument {
    Contract getContract();
}

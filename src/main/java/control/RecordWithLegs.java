package control;

import java.util.List;

import app.contract.ConidExchange;

/** A market-data holder that may be a combo: the record, its leg records and its trading state. */
public interface RecordWithLegs extends ContractRecord {
    Record record();

    /** The leg records of a combo; empty for a single contract. */
    List<Record> getLegsList();

    boolean isLocked();

    /** The id of an order of this contract that is waiting, or null. */
    String pendingOrder();

    Boolean impactAllowed();

    /** Whether an order here should close the opposite event contract; null when unknown. */
    Boolean shouldCloseOpposite();

    ConidExchange getOppositeConidEx();

    String getEligibility();

    boolean isOrderable();

    /** The keywords of the contract's types, for search matching. */
    String getTypes();

    ConidExchange noConidEx();

    ConidExchange yesConidEx();

    ConidExchange getNoConidEx();

    ConidExchange getYesConidEx();

    boolean isEventContract();
}

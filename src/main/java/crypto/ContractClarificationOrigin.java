package crypto;

/**
 * Where a contract clarification was asked from: a contract, a contract list, an order, a
 * position or a position list.
 */
public enum ContractClarificationOrigin {
    CONTRACT,
    CONTRACT_LIST,
    ORDER,
    POSITION,
    POSITION_LIST
}

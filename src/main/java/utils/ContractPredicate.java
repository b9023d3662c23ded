package utils;

/**
 * A test on an object (a contract, a row, a list entry ...).
 */
public interface ContractPredicate {

    boolean accept(Object o);
}

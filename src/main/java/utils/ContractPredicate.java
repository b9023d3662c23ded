package utils;

import java.util.function.Predicate;

/**
 * A test on an object (a contract, a row, a list entry ...).
 */
public interface ContractPredicate extends Predicate<Object> {

    boolean accept(Object o);

    @Override
    default boolean test(Object o) {
        return accept(o);
    }
}

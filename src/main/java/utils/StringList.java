package utils;

import java.util.Vector;

/**
 * A list of strings that can be searched with a predicate.
 */
public class StringList extends Vector<String> {

    public StringList() {
    }

    public StringList(String[] values) {
        super(java.util.Arrays.asList(values));
    }

    public String getString(int index) {
        return get(index);
    }

    /** The index of the first entry that the predicate accepts, or -1. */
    public int findIndex(ContractPredicate predicate) {
        for (int i = 0; i < size(); i++) {
            if (predicate.accept(get(i))) {
                return i;
            }
        }
        return -1;
    }
}

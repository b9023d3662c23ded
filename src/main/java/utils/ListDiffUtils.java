package utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Filtering, searching and comparing of lists.
 */
public final class ListDiffUtils {

    private ListDiffUtils() {
    }

    /** The entries that the predicate accepts, in their order. */
    public static <T> List<T> filter(List<T> list, ContractPredicate predicate) {
        List<T> out = new ArrayList<>();
        for (T item : list) {
            if (predicate.accept(item)) {
                out.add(item);
            }
        }
        return out;
    }

    /** The index of the first entry that the predicate accepts, or -1. */
    public static int indexOfMatch(List<?> list, ContractPredicate predicate) {
        for (int i = 0; i < list.size(); i++) {
            if (predicate.accept(list.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /** The same entries in the same order: by the comparator (0 is the same), or by equals without one. */
    public static <T> boolean isSame(List<T> a, List<T> b, Comparator<T> comparator) {
        if (a == null || b == null || a.size() != b.size()) {
            return a == b;
        }
        for (int i = 0; i < a.size(); i++) {
            if (comparator != null ? comparator.compare(a.get(i), b.get(i)) != 0 : !Objects.equals(a.get(i), b.get(i))) {
                return false;
            }
        }
        return true;
    }

    public static int[] toIntArray(List<Integer> list) {
        int[] out = new int[list.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = list.get(i);
        }
        return out;
    }
}

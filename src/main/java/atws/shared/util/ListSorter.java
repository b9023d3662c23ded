/*
 * Sorts a List in place by wrapping a RowComparator in a plain Comparator. Keys that are not Lists
 * are left as they are.
 */
package atws.shared.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import utils.RowComparator;
import utils.Sorter;

public class ListSorter implements Sorter {
  @Override
  public void sort(Object key, final RowComparator ch) {
    if (key instanceof List) {
      // Collections.sort is stable, so rows the comparator ranks equal keep their order.
      Collections.sort((List) key, createComparator(ch));
    }
  }

  public Comparator createComparator(final RowComparator ch) {
    return new Comparator() {
      @Override
      public int compare(Object o1, Object o2) {
        return ch.compare(o1, o2);
      }
    };
  }
}

/*
 * Builds a fixed-size list of exactly the three given values, in order.
 */
package atws.shared.util;

import java.util.List;

public abstract class TripleList {
  public static List listOf(Object one, Object two, Object three) {
    return java.util.Arrays.asList(new Object[] { one, two, three });
  }
}

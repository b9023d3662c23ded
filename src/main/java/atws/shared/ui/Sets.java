package atws.shared.ui;

import java.util.Set;

public abstract class Sets {

  public static Set setOf(Object a, Object b) {
    // The two values, in this order.
    return new java.util.LinkedHashSet<>(java.util.Arrays.asList(a, b));
  }
}

package atws.shared.ui;

import collections.SetFactory;

import java.util.Set;

public abstract class Sets {

  public static Set setOf(Object a, Object b) {
    // Passes exactly the two arguments to SetFactory.toSet as an array.
    return SetFactory.toSet(new Object[] {a, b});
  }
}

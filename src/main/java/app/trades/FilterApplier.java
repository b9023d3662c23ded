/*
 * Declares one method that applies a filter key with a flag and returns a boolean.
 */
package app.trades;

import keys.KeyBase;

public interface FilterApplier {
  boolean applyFilter(KeyBase filter, boolean b);
}

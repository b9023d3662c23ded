/*
 * Fragment pager adapter that keeps an integer modifier per page type ordinal and adds it to that
 * page's key, so bumping a modifier gives the page a new key. Modifiers start as TRADES = 0 plus
 * the subclass defaults, or come from a Bundle that saveModifiers wrote as parallel key and value
 * int arrays.
 */
package app.orders.ui;

import android.os.Bundle;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import atws.shared.transactionhistory.TransactionHistoryPageType;

/**
 * Pager adapter that keeps a modifier per page type; the modifiers can be saved to and restored from a Bundle.
 */
public abstract class TransactionHistoryPagerAdapter extends FragmentStateAdapter {
  @NonNull
  public final SparseIntArray modifiers;
  public final String keysKey = "PAGEMODIFIERS_KEYS";
  public final String valuesKey = "PAGEMODIFIERS_VALUES";

  public TransactionHistoryPagerAdapter(Fragment container, Bundle bundle) {
    super(container);
    if (bundle == null) {
      modifiers = new SparseIntArray(1);
      // TRADES is seeded before initDefaults, so its page can be incremented even when the
      // subclass adds nothing.
      modifiers.put(TransactionHistoryPageType.TRADES.ordinal(), 0);
      initDefaults(modifiers);
    } else {
      modifiers = restoreModifiers(bundle);
    }
  }

  public abstract void initDefaults(@NonNull SparseIntArray array);

  /**
   * Key of the page: its code name hash plus its modifier, so incrementPage makes the page get a new key.
   */
  public int getPageKey(TransactionHistoryPageType type) {
    // A type with no modifier entry counts as 0. For example, a modifier of 2 makes the key the
    // code name's hash plus 2.
    return type.codeName().hashCode() + modifiers.get(type.ordinal(), 0);
  }

  public void incrementPage(int type) {
    incrementKey(modifiers, type);
  }

  public final void incrementKey(@NonNull SparseIntArray array, int key) {
    int index = array.indexOfKey(key);
    // Only keys already present are bumped; a page type without an entry stays without one.
    if (index >= 0) {
      array.put(key, array.valueAt(index) + 1);
    }
  }

  @NonNull
  public final SparseIntArray restoreModifiers(@NonNull Bundle bundle) {
    int[] keys = bundle.getIntArray(keysKey);
    int[] values = bundle.getIntArray(valuesKey);
    if (keys != null && values != null) {
      SparseIntArray array = new SparseIntArray(keys.length);
      for (int i = 0; i < keys.length; i++) {
        // Keys without a matching value are dropped, so keys [0, 2] with values [3] restore only 0
        // -> 3. Missing arrays restore an empty set.
        if (values.length > i) {
          array.append(keys[i], values[i]);
        }
      }
      return array;
    } else {
      return new SparseIntArray(0);
    }
  }

  @NonNull
  public final Bundle saveModifiers() {
    Bundle bundle = new Bundle(modifiers.size());
    int[] keys = new int[modifiers.size()];
    int[] values = new int[modifiers.size()];
    // keyAt walks the keys in ascending order, so restoreModifiers' append calls receive sorted
    // keys.
    for (int i = 0; i < modifiers.size(); i++) {
      keys[i] = modifiers.keyAt(i);
      values[i] = modifiers.valueAt(i);
    }
    bundle.putIntArray(keysKey, keys);
    bundle.putIntArray(valuesKey, values);
    return bundle;
  }
}

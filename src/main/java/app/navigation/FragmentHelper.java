package app.navigation;

import androidx.fragment.app.FragmentActivity;

/**
 * Helper for fragment-related operations.
 */
public interface FragmentHelper {

  /**
   * Shows fragment in dialog by its name.
   *
   * @param activity The FragmentActivity to use for dialog display
   * @param fragName The name of the fragment to show in dialog
   */
  void showFragmentDialog(FragmentActivity activity, String fragName);
}

package app.navigation;

import android.content.Context;

/**
 * Helper for navigation to specific pages without direct intent creation.
 */
public interface NavigationHelper {

  /**
   * Opens the specified page by its ID.
   *
   * @param ctx    Context for starting the activity
   * @param pageId Page ID
   */
  void openPageById(Context ctx, int pageId);
}

/*
 * Anything that can be told to reload its content.
 */
package app.navigation;

public interface Refreshable {
  void refresh();
}

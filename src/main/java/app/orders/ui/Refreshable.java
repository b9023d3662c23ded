package app.orders.ui;

/**
 * Anything that can be asked to refresh itself through a single no-argument call.
 */
public interface Refreshable {
  void refresh();
}

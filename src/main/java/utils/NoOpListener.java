/*
 * A Listener that ignores every event; INSTANCE is a shared one.
 */
package utils;

public class NoOpListener implements Listener {
    public static final NoOpListener INSTANCE = new NoOpListener();

    @Override
    public void onEvent(Object src, Event event) {
    }
}

package utils;

/**
 * A listener of events (see HostListener); NoOpListener is the one that ignores them.
 */
public interface Listener extends HostListener {
}

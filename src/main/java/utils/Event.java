package utils;

/**
 * An event that a Listener hears from its source.
 */
public class Event {
}

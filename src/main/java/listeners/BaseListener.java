package listeners;

/**
 * What every listener of a server request is: the request's answers reach it through the methods
 * of its sub-interface (listener.events.ValueListener, ValueHandler).
 */
public interface BaseListener {
}

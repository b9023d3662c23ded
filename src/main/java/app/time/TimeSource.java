package app.time;

/**
 * A clock that app.version.TimeSourceWrapper reads on each call.
 */
public interface TimeSource {

    /** The current time in milliseconds. */
    long now();
}

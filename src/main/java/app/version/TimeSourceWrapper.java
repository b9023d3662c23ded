/*
 * Holds a TimeSource, and getValue returns that source's now() reading on every call.
 */
package app.version;

import app.time.TimeSource;

public final class TimeSourceWrapper {

    public final TimeSource source;

    public TimeSourceWrapper(TimeSource source) {
        this.source = source;
    }

    public final long getValue() {
        return source.now();
    }
}

/*
 * Creates an Android TrackChangeEvent.Builder, passing its int straight to the builder's
 * constructor.
 */
package app.metrics;

import android.media.metrics.TrackChangeEvent;

public abstract class TrackChangeEventFactory {
    public static TrackChangeEvent.Builder newBuilder(int state) {
        return new TrackChangeEvent.Builder(state);
    }
}

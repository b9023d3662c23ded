/*
 * Creates a fresh Android PlaybackErrorEvent.Builder for the caller to fill.
 */
package app.metrics;

import android.media.metrics.PlaybackErrorEvent;

public abstract class PlaybackErrorEventFactory {
    public static PlaybackErrorEvent.Builder newBuilder() {
        return new PlaybackErrorEvent.Builder();
    }
}

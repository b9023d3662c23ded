// Stand-in for the media library's ExoPlayer (androidx.media3 is not served by the registries here).
// A player is a renderer/device: this one decodes and shows nothing. It keeps the player's state
// (media item, prepared, play when ready, repeat mode) and tells its listeners when that state changes,
// so the screens that drive a player run as they would.
package androidx.media3.exoplayer;

import android.content.Context;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import java.util.ArrayList;
import java.util.List;

public interface ExoPlayer extends Player {

    final class Builder {
        public Builder(Context context) {}

        public ExoPlayer build() {
            return new SilentPlayer();
        }
    }

    /** The player that plays nothing: state only. */
    final class SilentPlayer implements ExoPlayer {
        private final List<Listener> listeners = new ArrayList<>();
        private MediaItem mediaItem;
        private int state = STATE_IDLE;
        private boolean playWhenReady;
        private int repeatMode = REPEAT_MODE_OFF;

        @Override public void addListener(Listener listener) { listeners.add(listener); }

        @Override public void setMediaItem(MediaItem item) { change(() -> mediaItem = item); }

        @Override public void clearMediaItems() { change(() -> { mediaItem = null; state = STATE_IDLE; }); }

        @Override public void prepare() { change(() -> state = mediaItem == null ? STATE_IDLE : STATE_READY); }

        @Override public void play() { setPlayWhenReady(true); }

        @Override public void pause() { setPlayWhenReady(false); }

        @Override public void release() { clearMediaItems(); listeners.clear(); }

        @Override public boolean isPlaying() { return playWhenReady && state == STATE_READY; }

        @Override public boolean isLoading() { return false; }

        @Override public boolean getPlayWhenReady() { return playWhenReady; }

        @Override public void setPlayWhenReady(boolean value) { change(() -> playWhenReady = value); }

        @Override public int getRepeatMode() { return repeatMode; }

        @Override public void setRepeatMode(int mode) { repeatMode = mode; }

        @Override public int getPlaybackState() { return state; }

        private void change(Runnable update) {
            boolean wasPlaying = isPlaying();
            int oldState = state;
            update.run();
            for (Listener l : new ArrayList<>(listeners)) {
                if (state != oldState) l.onPlaybackStateChanged(state);
                if (isPlaying() != wasPlaying) l.onIsPlayingChanged(isPlaying());
            }
        }
    }
}

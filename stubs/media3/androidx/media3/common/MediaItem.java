// Stand-in for the media library's MediaItem (androidx.media3 is not served by the registries here):
// the video player is a renderer/device, so this only carries the address of what would be played.
package androidx.media3.common;

import android.net.Uri;

public final class MediaItem {
    public final Uri uri;

    private MediaItem(Uri uri) {
        this.uri = uri;
    }

    public static MediaItem fromUri(Uri uri) {
        return new MediaItem(uri);
    }
}

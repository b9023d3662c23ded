/*
 * Holds one set of image bytes and decodes bitmaps from them on demand, sized to the current
 * screen width. Each getter decodes through decodeBitmap and stores the result in its field, so
 * later calls reuse it. The setters and onAttach drop bitmaps that no longer match the bytes or
 * the width, and onDestroy drops everything. The full and half bitmaps share fullBytes but have
 * separate caches.
 */
package atws.activity.lorvavia.depositcheck;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import androidx.fragment.app.Fragment;

import atws.shared.util.BaseUIUtil;

public class ImageFragment extends Fragment {

    public byte[] fullBytes;
    public byte[] thumbBytes;

    public Bitmap fullBitmap;
    public Bitmap thumbFullBitmap;
    public Bitmap halfBitmap;
    public Bitmap thumbBitmap;

    /**
     * Width in pixels that the cached bitmaps belong to. While it is -1, every getter returns
     * null, because -1 and -1 / 2 = 0 both fail the w > 0 check.
     */
    public int cachedWidth = -1;

    public final void clearBitmaps() {
        fullBitmap = null;
        thumbFullBitmap = null;
        halfBitmap = null;
        thumbBitmap = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Decoded bitmaps depend on the screen width, so drop them when it changes
        if (metrics.widthPixels != cachedWidth) {
            clearBitmaps();
            cachedWidth = metrics.widthPixels;
        }
    }

    @Override
    public void onDestroy() {
        fullBytes = null;
        thumbBytes = null;
        clearBitmaps();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Any real width differs from -1, so the next onAttach always clears the bitmaps.
        cachedWidth = -1;
        super.onDetach();
    }

    public byte[] getThumbBytes() {
        return thumbBytes;
    }

    public Bitmap getThumbBitmap() {
        // The thumbnail uses half the width: on a 1080-pixel screen it is decoded at 540.
        thumbBitmap = decodeBitmap(thumbBytes, thumbBitmap, cachedWidth / 2);
        return thumbBitmap;
    }

    // Returns the cached bitmap, or decodes the bytes to the given width if none is cached
    public final Bitmap decodeBitmap(byte[] fullBytes, Bitmap fullBitmap, int w) {
        Bitmap bitmap = null;
        // A width of zero or less gives null even if a bitmap is cached.
        if (w > 0) {
            if (fullBitmap == null && fullBytes != null) {
                bitmap = BaseUIUtil.decodeBitmapBytes(fullBytes, w, 0);
            } else {
                bitmap = fullBitmap;
            }
        }
        return bitmap;
    }

    public byte[] getFullBytes() {
        return fullBytes;
    }

    public Bitmap getFullBitmap() {
        fullBitmap = decodeBitmap(fullBytes, fullBitmap, cachedWidth);
        return fullBitmap;
    }

    public Bitmap getHalfBitmap() {
        halfBitmap = decodeBitmap(fullBytes, halfBitmap, cachedWidth / 2);
        return halfBitmap;
    }

    public void setThumbBytes(byte[] thumbBytes) {
        this.thumbBytes = thumbBytes;
        // The bitmaps from the old thumbnail bytes are dropped so the next getter decodes the new
        // bytes.
        thumbFullBitmap = null;
        thumbBitmap = null;
    }

    public void setFullBytes(byte[] fullBytes) {
        this.fullBytes = fullBytes;
        // Both caches built from fullBytes are reset together.
        fullBitmap = null;
        halfBitmap = null;
    }
}

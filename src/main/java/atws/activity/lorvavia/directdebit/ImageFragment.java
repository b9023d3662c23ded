/*
 * Keeps at most eight CachedBitmap entries keyed by a long id and evicts the least recently used
 * one when a new id arrives at capacity. Each putBitmap or getBitmap call stamps the entry with
 * the next accessCounter value and records stamp→id in accessOrder, which SparseLongArray keeps
 * sorted by stamp. Index 0 is therefore always the oldest use. Entries hold encoded bytes and
 * decode them only on request. Both collections are emptied in onDestroy.
 */
package atws.activity.lorvavia.directdebit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.LongSparseArray;
import android.util.SparseLongArray;

import androidx.fragment.app.Fragment;

public class ImageFragment extends Fragment {
    public final int maxSize = 8;
    /**
     * Counting starts at the lowest int, so stamps keep rising for the whole int range before they
     * wrap.
     */
    public int accessCounter = Integer.MIN_VALUE;

    /**
     * Both collections must hold the same ids: cache maps id→entry and accessOrder maps the
     * entry's current stamp→id.
     */
    public LongSparseArray<CachedBitmap> cache = new LongSparseArray<>(maxSize);
    public SparseLongArray accessOrder = new SparseLongArray(maxSize);

    public void putBitmap(CachedBitmap bmp, long id) {
        CachedBitmap.setAccessStamp(bmp, accessCounter++);
        CachedBitmap oldCache = cache.get(id);
        if (oldCache != null) {
            // Replacing an existing id drops only its old stamp, so the size stays the same and
            // nothing is evicted.
            accessOrder.delete(CachedBitmap.getAccessStamp(oldCache));
        } else if (accessOrder.size() >= maxSize) {
            // Example: with eight entries stamped MIN..MIN+7, a ninth id evicts the id stamped MIN
            // at index 0.
            long key = accessOrder.valueAt(0);
            accessOrder.removeAt(0);
            cache.delete(key);
        }
        // The new stamp is larger than every key already present, so append adds it at the end and
        // keeps the order sorted.
        accessOrder.append(CachedBitmap.getAccessStamp(bmp), id);
        cache.put(id, bmp);
    }

    @Override
    public void onDestroy() {
        cache.clear();
        accessOrder.clear();
        super.onDestroy();
    }

    public CachedBitmap getBitmap(long id) {
        CachedBitmap bmp = cache.get(id);
        if (bmp != null) {
            // A hit moves the entry to the newest position by re-stamping it, which protects it
            // from the next eviction.
            accessOrder.delete(CachedBitmap.getAccessStamp(bmp));
            CachedBitmap.setAccessStamp(bmp, accessCounter++);
            accessOrder.append(CachedBitmap.getAccessStamp(bmp), id);
        }
        return bmp;
    }

    public static class CachedBitmap implements Parcelable {
        public final byte[] imageBytes;
        public final byte[] maskBytes;

        public int accessStamp;

        public CachedBitmap(byte[] imageBytes, byte[] maskBytes) {
            this.imageBytes = imageBytes;
            this.maskBytes = maskBytes;
        }

        public static int getAccessStamp(CachedBitmap cache) {
            return cache.accessStamp;
        }

        public static void setAccessStamp(CachedBitmap cache, int accessStamp) {
            cache.accessStamp = accessStamp;
        }

        /**
         * Returns null for null input, and also returns null when BitmapFactory cannot decode the
         * bytes.
         */
        public final Bitmap decodeBitmap(byte[] encoded) {
            return (encoded != null) ? BitmapFactory.decodeByteArray(encoded, 0, encoded.length) : null;
        }

        public Bitmap getImageBitmap() {
            return decodeBitmap(imageBytes);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Both arrays are written in this order, and the Parcel constructor must read them
            // back in the same order.
            dest.writeByteArray(imageBytes);
            dest.writeByteArray(maskBytes);
        }

        public CachedBitmap(Parcel in) {
            imageBytes = in.createByteArray();
            maskBytes = in.createByteArray();
        }

        public static final Parcelable.Creator<CachedBitmap> CREATOR = new Parcelable.Creator<CachedBitmap>() {
            @Override
            public CachedBitmap createFromParcel(Parcel in) {
                return new CachedBitmap(in);
            }

            @Override
            public CachedBitmap[] newArray(int size) {
                return new CachedBitmap[size];
            }
        };
    }

}

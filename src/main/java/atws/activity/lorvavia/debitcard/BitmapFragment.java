/*
 * Produces and caches the card artwork used by the pre-auth card screen. onCreate decodes the card
 * drawable once and masks it into a rounded rectangle whose corner radius scales with the decoded
 * width. The dimmed variant is built lazily from that rounded bitmap on first request and then
 * reused. onDestroy recycles the bitmaps, so the getters' results cannot be drawn after that
 * point.
 */
package atws.activity.lorvavia.debitcard;

import atws.app.R;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import atws.shared.util.ThemeUtil;

public class BitmapFragment extends Fragment {

    public Bitmap roundedBitmap;
    public Bitmap spareBitmap;
    public Bitmap spareBitmap2;
    public Bitmap dimmedBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bitmap bitmap, output;
        BitmapFactory.Options options = new BitmapFactory.Options();
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.prof_card, options);
        // ARGB_8888 gives the output an alpha channel, so the corners outside the rounded
        // rectangle stay transparent.
        output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff0000ff;
        final Paint paint = new Paint();
        final RectF rectF = new RectF(0, 0, output.getWidth(), output.getHeight());
        paint.setColor(color);
        paint.setAntiAlias(true);
        float radius = scaleCornerRadius(bitmap.getWidth());
        // The rounded rectangle is drawn first as an opaque mask; the colour only needs to be
        // opaque. With SRC_IN, the card drawn next keeps its pixels only where this mask exists.
        // Drawing in the reverse order would not clip the corners.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        paint.setAntiAlias(false);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // The decoded source is released once it has been copied through the mask, so
        // roundedBitmap is the only copy kept.
        bitmap.recycle();
        roundedBitmap = output;
    }

    @Override
    public void onDestroy() {
        roundedBitmap.recycle();
        if (dimmedBitmap != null) {
            dimmedBitmap.recycle();
            if (spareBitmap != null) {
                spareBitmap.recycle();
            }
            if (spareBitmap2 != null) {
                spareBitmap2.recycle();
            }
        }
        super.onDestroy();
    }

    // Returns a faded copy of the bitmap with the disabled overlay drawn in its centre.
    public final Bitmap dimBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            final Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.img_T03_disabled_grey_v2, options);

            // A mutable copy is drawn on, so the bitmap passed in, usually roundedBitmap, is left
            // unchanged.
            final Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
            final Canvas canvas = new Canvas(copy);
            final Paint p = new Paint();
            if (!ThemeUtil.isDarkTheme(getContext())) {
                // SRC_ATOP tints only pixels that are already opaque, so the transparent rounded
                // corners stay transparent.
                canvas.drawColor(Color.argb(135, 255, 255, 255), PorterDuff.Mode.SRC_ATOP);
            } else {
                canvas.drawColor(Color.argb(140, 36, 36, 36), PorterDuff.Mode.SRC_ATOP);
                // In the dark theme the overlay icon is recoloured white before being drawn at
                // reduced alpha.
                p.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
            }
            p.setAlpha(105);

            // This centres the overlay. For example, a 600 px wide card and a 200 px wide icon
            // give dx = 200.
            float dx = (copy.getWidth() - image.getWidth()) / 2f;
            float dy = (copy.getHeight() - image.getHeight()) / 2f;

            canvas.drawBitmap(image, dx, dy, p);
            image.recycle();
            return copy;
        }
        return null;
    }

    /**
     * Lazy cache: the dimmed bitmap is built on the first call and returned unchanged on every
     * later call.
     */
    public Bitmap getDimmedBitmap() {
        if (dimmedBitmap == null) {
            dimmedBitmap = dimBitmap(roundedBitmap);
        }
        return dimmedBitmap;
    }

    public Bitmap getRoundedBitmap() {
        return roundedBitmap;
    }

    public final float scaleCornerRadius(float width) {
        Resources resources = getResources();
        float cardWidth = resources.getDimension(R.dimen.card_width_small_size);
        float cardCornerRadius = resources.getDimension(R.dimen.card_corner_radius);
        // This keeps the small card's radius-to-width ratio. For example, a 16 px radius on a 320
        // px card, applied to a 640 px wide bitmap, gives 32 px.
        return (cardCornerRadius / cardWidth) * width;
    }
}

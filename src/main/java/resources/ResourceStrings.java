package resources;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import atws.app.R;
import atws.shared.app.BaseApp;

/**
 * Strings, numbers, dimensions, colours and drawables of the running application, by resource id,
 * for the code that has no Context at hand. Strings come back with their ${...} placeholders
 * resolved by {@link Resources2}; format arguments are applied before that, so an argument may be a
 * placeholder too.
 */
public final class ResourceStrings {

    private ResourceStrings() {
    }

    public static Resources resources() {
        return BaseApp.instance().getResources();
    }

    public static String getString(int id) {
        return Resources2.resolve(resources().getString(id));
    }

    /** The string with its format specifiers filled from args, then its placeholders resolved. */
    public static String getString(int id, Object... args) {
        return Resources2.resolve(resources().getString(id, args));
    }

    public static String get(int id) {
        return getString(id);
    }

    public static String string(int id) {
        return getString(id);
    }

    public static String format(int id, Object... args) {
        return getString(id, args);
    }

    public static String formatString(int id, Object... args) {
        return getString(id, args);
    }

    public static String getFormattedString(int id, Object... args) {
        return getString(id, args);
    }

    public static String getFormatted(int id, Object... args) {
        return getString(id, args);
    }

    /** The string with the given placeholder (and any other) resolved. */
    public static String getStringWithPlaceholder(int id, String placeholder) {
        return Resources2.replacePlaceholder(getString(id), placeholder);
    }

    public static String getStringWithArg(int id, Object arg) {
        return getString(id, arg);
    }

    /** The plural form of the string for the quantity, which is also its format argument. */
    public static String getPlural(int id, int quantity) {
        return Resources2.resolve(resources().getQuantityString(id, quantity, quantity));
    }

    public static String symbolTitle() {
        return getString(R.string.SYMBOL);
    }

    public static int getInteger(int id) {
        return resources().getInteger(id);
    }

    public static int getInt(int id) {
        return getInteger(id);
    }

    /** The dimension in whole pixels, rounded as a size. */
    public static int getDimensionPixelSize(int id) {
        return resources().getDimensionPixelSize(id);
    }

    public static int getDimension(int id) {
        return getDimensionPixelSize(id);
    }

    public static int getDimensionPixels(int id) {
        return getDimensionPixelSize(id);
    }

    public static int dimensionPixels(int id) {
        return getDimensionPixelSize(id);
    }

    public static int getColor(int id) {
        return ResourcesCompat.getColor(resources(), id, null);
    }

    public static Drawable getDrawable(int id) {
        return ResourcesCompat.getDrawable(resources(), id, null);
    }
}

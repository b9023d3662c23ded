package dimensions;

/** Sizes derived from a base dimension. */
public final class DimensionUtil {

    private DimensionUtil() {
    }

    /** A size of count steps of the base size in pixels (e.g. an order's level in its chain: 2 levels of 8px = 16px). */
    public static int scale(int count, int basePixels) {
        return count * basePixels;
    }
}

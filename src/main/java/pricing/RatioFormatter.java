package pricing;

/** Shows a ratio (a fraction of two whole numbers) as a price text (control.PriceRule). */
public interface RatioFormatter {
    String formatRatio(long numerator, long denominator);
}

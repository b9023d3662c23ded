package app.performance;

/**
 * The messages the performance details page is sent (as QuantityPresetCommand's "PRF" block).
 */
public final class PerformanceMessages {
    private PerformanceMessages() {
    }

    /** The quantity the page computes the performance for: {"PRF":{"QTY":quantity}}. */
    public static String quantity(int quantity) {
        return "{\"PRF\":{\"QTY\":" + quantity + "}}";
    }
}

package conversion;

/**
 * Where a currency conversion stands, as the converter's progress indicator and Convert button show it.
 */
public final class ConversionTracker {
    private ConversionTracker() {
    }

    public enum Status {
        /** Nothing sent: the form is being filled. */
        IDLE,
        /** The conversion order is on its way to the server. */
        IN_PROGRESS,
        /** The server took the order. */
        DONE,
        /** The server refused it, or no answer came. */
        ERROR;

        public boolean isError() {
            return this == ERROR;
        }

        public boolean isRunning() {
            return this == IN_PROGRESS;
        }
    }
}

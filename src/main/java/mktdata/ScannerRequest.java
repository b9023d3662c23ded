package mktdata;

/**
 * A scanner page's request for its instruments: its listener is told when the scanner's definition
 * (the instruments to scan) is there, or that it failed.
 */
public final class ScannerRequest {

    private ScannerRequest() {
    }

    /** Told when the scanner's instruments can be asked for, or why not. */
    public interface Listener {
        void onError(String error);

        void onInstruments();
    }
}

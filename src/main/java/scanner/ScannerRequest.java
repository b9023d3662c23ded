package scanner;

/**
 * What a market scan asks for: the scan (its code, e.g. "TOP_PERC_GAIN"), the instrument (security
 * type, e.g. "STK"), the location (e.g. "STK.US.MAJOR") and how many rows at most.
 */
public class ScannerRequest {
    public final String scanCode;
    public final String instrument;
    public final String location;
    public final int maxResults;

    public ScannerRequest(String scanCode, String instrument, String location, int maxResults) {
        this.scanCode = scanCode;
        this.instrument = instrument;
        this.location = location;
        this.maxResults = maxResults;
    }

    @Override
    public String toString() {
        return "ScannerRequest[" + scanCode + " " + instrument + " " + location + " max=" + maxResults + "]";
    }
}

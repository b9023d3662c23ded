package scanners;

/** A scanner the user keeps in the scanner store: its params, titled by its name. */
public class ScannerModel implements Scanner {

    /** The instrument a scanner scans, by its code (e.g. "STK"). */
    public static class Instrument {
        private final String m_code;

        public Instrument(String code) {
            m_code = code;
        }

        public String getCode() {
            return m_code;
        }
    }

    private final ScannerParams m_params;

    public ScannerModel(ScannerParams params) {
        m_params = params;
    }

    public ScannerParams getParams() {
        return m_params;
    }

    public Instrument getInstrument() {
        return new Instrument(m_params.getInstrument());
    }

    @Override
    public String getTitle() {
        return m_params.getName();
    }

    @Override
    public boolean isPredefined() {
        return false;
    }
}

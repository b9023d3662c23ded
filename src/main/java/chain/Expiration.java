package chain;

/**
 * An expiry of an option chain: its date (yyyyMMdd), whether it is a regular (monthly) expiry, and
 * its number of strikes. Its title is the date as the user reads it, its subtitle the days left.
 */
public class Expiration {
    private final String m_expiry;
    private final boolean m_regular;
    private final int m_strikes;
    private final long m_days;

    public Expiration(String expiry, boolean regular, int strikes, long days) {
        m_expiry = expiry;
        m_regular = regular;
        m_strikes = strikes;
        m_days = days;
    }

    public String expiry() {
        return m_expiry;
    }

    /** The date, "18 Dec 2026". */
    public String title() {
        try {
            java.util.Date date = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).parse(m_expiry);
            return new java.text.SimpleDateFormat("dd MMM yyyy", java.util.Locale.US).format(date);
        } catch (java.text.ParseException e) {
            return m_expiry;
        }
    }

    /** The days left to the expiry. */
    public String subtitle() {
        return m_days + "d";
    }

    public boolean regular() {
        return m_regular;
    }

    /** The expiry's strikes, "11 strikes". */
    public String detail() {
        return m_strikes + " strikes";
    }

    @Override
    public String toString() {
        return m_expiry;
    }
}

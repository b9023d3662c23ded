package app.contract;

import java.util.Collections;
import java.util.List;

/**
 * A contract id with an optional exchange, the key of a contract in requests and records. Its text
 * form ("conidEx") is "conid@exchange", or just "conid" without an exchange; a combo joins its legs
 * with ';' ("conid@exchange;conid@exchange").
 */
public class ConidExchange {
    public static final char SEPARATOR = '@';
    public static final String LEG_SEPARATOR = ";";
    public static final String OVERNIGHT = "OVERNIGHT";

    private final int m_conid;
    private final String m_exchange;
    private final String m_text;

    public ConidExchange(int conid, String exchange) {
        m_conid = conid;
        m_exchange = isBlank(exchange) ? null : exchange.trim();
        m_text = m_exchange == null ? Integer.toString(conid) : conid + String.valueOf(SEPARATOR) + m_exchange;
    }

    public ConidExchange(String conid, String exchange) {
        this(parseConid(conid), exchange);
    }

    public ConidExchange(int conid) {
        this(conid, null);
    }

    /** Parses "conid@exchange". */
    public ConidExchange(String conidEx) {
        m_text = conidEx == null ? "" : conidEx.trim();
        m_conid = parseConid(m_text);
        m_exchange = parseExchange(m_text);
    }

    /** The same contract key (an empty one for null). */
    public ConidExchange(ConidExchange other) {
        this(other != null ? other.m_text : (String) null);
    }

    /**
     * @param exchangeOnly true when the text may be a bare exchange (no conid), as a routing override
     */
    public ConidExchange(String text, boolean exchangeOnly) {
        this(exchangeOnly && text != null && text.indexOf(SEPARATOR) < 0 && parseConid(text) == 0 ? SEPARATOR + text : text);
    }

    /** The conid of a conidEx text; 0 when it has none. */
    public static int parseConid(String conidEx) {
        if (isBlank(conidEx)) {
            return 0;
        }
        String s = conidEx.trim();
        int legs = s.indexOf(LEG_SEPARATOR);
        if (legs >= 0) {
            s = s.substring(0, legs);
        }
        int at = s.indexOf(SEPARATOR);
        if (at >= 0) {
            s = s.substring(0, at);
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The exchange of a conidEx text; null when it has none. */
    public static String parseExchange(String conidEx) {
        if (isBlank(conidEx)) {
            return null;
        }
        String s = conidEx.trim();
        int legs = s.indexOf(LEG_SEPARATOR);
        if (legs >= 0) {
            s = s.substring(0, legs);
            int slash = s.indexOf('/');
            if (slash >= 0) {
                s = s.substring(0, slash);
            }
        }
        int at = s.indexOf(SEPARATOR);
        return at >= 0 && at < s.length() - 1 ? s.substring(at + 1).trim() : null;
    }

    public static int conidOf(String conidEx) {
        return parseConid(conidEx);
    }

    public static int toConid(String conidEx) {
        return parseConid(conidEx);
    }

    public static boolean isEmpty(ConidExchange conidEx) {
        return conidEx == null || conidEx.isEmpty();
    }

    public static boolean isInvalid(ConidExchange conidEx) {
        return conidEx == null || conidEx.m_conid <= 0;
    }

    public int getConid() {
        return m_conid;
    }

    public int conid() {
        return m_conid;
    }

    public int getConid(String fallback) {
        return m_conid != 0 ? m_conid : parseConid(fallback);
    }

    public String conidString() {
        return Integer.toString(m_conid);
    }

    public String getExchange() {
        return m_exchange;
    }

    public String getExchange(String fallback) {
        return m_exchange != null ? m_exchange : fallback;
    }

    /** The conidEx text ("conid@exchange"). */
    public String getConidExString() {
        return m_text;
    }

    public String getConidEx() {
        return m_text;
    }

    public String toConidEx() {
        return m_text;
    }

    public String asString() {
        return m_text;
    }

    public String encode() {
        return m_text;
    }

    public String encoded() {
        return m_text;
    }

    public String getKey() {
        return m_text;
    }

    public String identifier() {
        return m_text;
    }

    public String getIdentifier() {
        return m_text;
    }

    /** The text this was made from when it is not a conid (a symbol typed by the user). */
    public String getSymbol() {
        return m_conid == 0 ? m_text : null;
    }

    public boolean isEmpty() {
        return isBlank(m_text);
    }

    public boolean isOvernight() {
        return OVERNIGHT.equalsIgnoreCase(m_exchange);
    }

    /** Routed to a real-time exchange (not the overnight session). */
    public boolean isLive() {
        return m_exchange != null && !isOvernight();
    }

    /** The European exchanges (their listing rules name the exchange in a position's title). */
    private static final java.util.Set<String> EUROPEAN_EXCHANGES = new java.util.HashSet<>(java.util.Arrays.asList(
            "IBIS", "IBIS2", "FWB", "FWB2", "SWB", "GETTEX", "TGATE", "LSE", "LSEETF", "SBF", "AEB", "ENEXT.BE",
            "BVL", "BVME", "BM", "EBS", "VSE", "SFB", "OMXNO", "CPH", "HEX", "WSE", "PRA", "BUX", "ISE", "EUREX", "MEFFRV"));

    /** Whether the exchange is a European one. */
    public boolean isEuropean() {
        return m_exchange != null && EUROPEAN_EXCHANGES.contains(m_exchange.toUpperCase(java.util.Locale.ROOT));
    }

    /** True when an exchange other than this one's is given for the same conid. */
    public boolean differsFrom(ConidExchange other) {
        return other != null && !equals(other);
    }

    /** One leg of a combo: its contract and ratio ("conid@exchange/ratio" in the combo's text). */
    public static class Leg {
        private final ConidExchange m_conidEx;
        private final int m_ratio;

        public Leg(ConidExchange conidEx, int ratio) {
            m_conidEx = conidEx;
            m_ratio = ratio;
        }

        public ConidExchange conidEx() {
            return m_conidEx;
        }

        public int ratio() {
            return m_ratio;
        }
    }

    /** The legs of a combo with their ratios (1 when not given); a single contract has none. */
    public List<Leg> legs() {
        List<Leg> out = new java.util.ArrayList<>();
        if (m_text.indexOf(LEG_SEPARATOR) < 0) {
            return out;
        }
        for (String leg : m_text.split(LEG_SEPARATOR)) {
            if (isBlank(leg)) {
                continue;
            }
            int slash = leg.indexOf('/');
            int ratio = 1;
            if (slash >= 0) {
                try {
                    ratio = Integer.parseInt(leg.substring(slash + 1).trim());
                } catch (NumberFormatException ignored) {
                    // ratio 1
                }
                leg = leg.substring(0, slash);
            }
            out.add(new Leg(new ConidExchange(leg), ratio));
        }
        return out;
    }

    /** The legs of a combo conidEx, each its own ConidExchange; a single contract has none. */
    public List<ConidExchange> getLegs() {
        if (m_text.indexOf(LEG_SEPARATOR) < 0) {
            return Collections.emptyList();
        }
        List<ConidExchange> legs = new java.util.ArrayList<>();
        for (Leg leg : legs()) {
            legs.add(leg.conidEx());
        }
        return legs;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ConidExchange && ((ConidExchange) o).m_text.equals(m_text);
    }

    @Override
    public int hashCode() {
        return m_text.hashCode();
    }

    @Override
    public String toString() {
        return m_text;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public boolean hasLegs() {
        return m_text.indexOf(LEG_SEPARATOR) >= 0;
    }

    public String getExchangeName() {
        return m_exchange;
    }

    /** No exchange is given: the server picks the routing. */
    public boolean hidesExchange() {
        return m_exchange == null;
    }

    public String toText() {
        return m_text;
    }
}

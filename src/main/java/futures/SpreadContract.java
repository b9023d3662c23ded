package futures;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * A calendar spread of a future as the server lists it (spreadsub.FutureSpreadSubscription): its
 * conid, its name (may be empty) and its two legs, the near one (l) and the far one (r), each with
 * its description and expiry date.
 */
public class SpreadContract {
    private final String m_conid;
    private final String m_conidEx;
    private final String m_name;
    private final String m_lDesc;
    private final String m_rDesc;
    private final Date m_lDate;
    private final Date m_rDate;

    public SpreadContract(JSONObject json) {
        m_conid = json.optString("conid");
        m_conidEx = json.optString("conidEx", m_conid);
        m_name = json.optString("name");
        m_lDesc = json.optString("lDesc");
        m_rDesc = json.optString("rDesc");
        m_lDate = parseDate(json.optString("lDate"));
        m_rDate = parseDate(json.optString("rDate"));
    }

    /** An expiry of yyyyMMdd; null when missing or not a date. */
    private static Date parseDate(String text) {
        try {
            return text.isEmpty() ? null : new SimpleDateFormat("yyyyMMdd", Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public String getConid() {
        return m_conid;
    }

    public String getConidEx() {
        return m_conidEx;
    }

    public String name() {
        return m_name;
    }

    public String lDesc() {
        return m_lDesc;
    }

    public String rDesc() {
        return m_rDesc;
    }

    public Date lDate() {
        return m_lDate;
    }

    public Date rDate() {
        return m_rDate;
    }
}

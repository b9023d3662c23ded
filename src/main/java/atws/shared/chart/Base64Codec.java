package atws.shared.chart;

import android.util.Base64;

import chartdata.ChartType;

import java.nio.charset.StandardCharsets;

/**
 * The settings of a chart view (its period and chart type) in one text that a Bundle or the
 * user's storage keeps: "period|typeCode", Base64-encoded.
 */
public class Base64Codec {
    private final String m_period;
    private final ChartType m_chartType;

    public Base64Codec(String period, ChartType chartType) {
        m_period = period;
        m_chartType = chartType != null ? chartType : ChartType.DEFAULT;
    }

    public String getPeriod() {
        return m_period;
    }

    public ChartType getChartType() {
        return m_chartType;
    }

    public String encode() {
        String plain = (m_period != null ? m_period : "") + "|" + m_chartType.getCode();
        return Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The settings of an encoded text, or null for none or a text that isn't one. */
    public static Base64Codec decode(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        String plain;
        try {
            plain = new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int bar = plain.indexOf('|');
        if (bar < 0) {
            return null;
        }
        String period = plain.substring(0, bar);
        return new Base64Codec(period.isEmpty() ? null : period, ChartType.fromCode(plain.substring(bar + 1)));
    }
}

package chart;

import java.util.Arrays;
import java.util.List;

import utils.CapabilitySet;

/**
 * What charts offer for a kind of contract: the periods a chart can show (the shortest first), the
 * bar size that goes with each period, whether the hours outside the regular session can be shown,
 * and the data a chart asks for. Bonds and funds trade once a day, so their charts start at a
 * month; the others start at a day.
 */
public class ChartSettings {
    public static final ChartSettings DEFAULT = new ChartSettings();

    /** The periods and, at the same index, the bar size of each. */
    private static final List<String> PERIODS = Arrays.asList("1d", "5d", "1m", "3m", "6m", "1y", "5y");
    private static final List<String> BAR_SIZES = Arrays.asList("5min", "30min", "1d", "1d", "1d", "1w", "1m");
    private static final List<String> DAILY_TYPES = Arrays.asList("BOND", "BILL", "FUND", "MF");

    private boolean m_autoScale = true;

    public static ChartSettings getInstance() {
        return DEFAULT;
    }

    /** The periods a chart of the security type offers. */
    public List<String> getTimePeriods(String secType) {
        return DAILY_TYPES.contains(secType) ? PERIODS.subList(2, PERIODS.size()) : PERIODS;
    }

    /** getTimePeriods as a set of choices. */
    public CapabilitySet getPeriods(String secType) {
        CapabilitySet set = new CapabilitySet();
        set.addAll(getTimePeriods(secType));
        return set;
    }

    /** The bar sizes a chart of the security type offers, one for each of its periods. */
    public List<String> getBarSizes(String secType) {
        return DAILY_TYPES.contains(secType) ? BAR_SIZES.subList(2, BAR_SIZES.size()) : BAR_SIZES;
    }

    /** The bar size of a period: "1d" gives "5min"; an unknown period gives a day. */
    public String getBarSize(String period) {
        int i = PERIODS.indexOf(period);
        return i >= 0 ? BAR_SIZES.get(i) : "1d";
    }

    public boolean isTimePeriodSupported(String secType) {
        return true;
    }

    /** Bars need more than one price a bar: a period whose bar is a day or longer, or any intraday one. */
    public boolean supportsBars(String secType, String period) {
        return getTimePeriods(secType).contains(period);
    }

    /** Studies draw over the bars of a period that the charts offer. */
    public boolean supportsStudies(String period) {
        return PERIODS.contains(period);
    }

    /** The period a chart of the security type opens with. */
    public String getTimeSeriesPeriod(String secType) {
        return getTimePeriods(secType).get(0);
    }

    /** The period a chart of the contract opens with (the first tab of the period chooser). */
    public String getTab(String secType) {
        return getTimeSeriesPeriod(secType);
    }

    /** The data a chart asks for: trades, and for currencies (no trades) the midpoint. */
    public CapabilitySet getDataTypeSet(String secType) {
        CapabilitySet set = new CapabilitySet();
        set.add("CASH".equals(secType) ? "MIDPOINT" : "TRADES");
        return set;
    }

    /** Charts can show the hours outside the regular session (the user's setting decides). */
    public boolean supportsExtendedHours() {
        return true;
    }

    public boolean isAutoScale() {
        return m_autoScale;
    }

    public void setAutoScale(boolean autoScale) {
        m_autoScale = autoScale;
    }

    /** The settings of a chart of the security type in one text: its periods and the bar size of each. */
    public String buildConfig(String secType) {
        StringBuilder sb = new StringBuilder();
        List<String> periods = getTimePeriods(secType);
        List<String> bars = getBarSizes(secType);
        for (int i = 0; i < periods.size(); i++) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(periods.get(i)).append('/').append(bars.get(i));
        }
        return sb.toString();
    }
}

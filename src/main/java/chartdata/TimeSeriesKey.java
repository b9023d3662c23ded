package chartdata;

import app.contract.ConidExchange;

import history.TimeSeriesPan;

import java.util.Arrays;
import java.util.Objects;

/**
 * What a chart asks of the server's price history: the contract, the period it covers ("1d",
 * "5d", "1m", "1y" ...; null when the bar size alone decides), the bar size ("5min", "1h", "1d"
 * ...; null for the period's default), the chart type, the data types, whether the hours outside
 * the regular session count, the chart's studies and, for a chart scrolled back, the pan direction.
 * Two requests with equal keys get the same answer.
 */
public class TimeSeriesKey {
    private final ConidExchange m_conidEx;
    private final String m_timeSeriesPeriod;
    private final String m_period;
    private final String m_barSize;
    private final ChartType m_chartType;
    private final String[] m_dataTypes;
    private final String m_startTime;
    private final String m_endTime;
    private final Boolean m_outsideRth;
    private final String m_studies;
    private final TimeSeriesPan m_pan;
    private int m_totalBars;
    private int m_multiplier = 1;

    public TimeSeriesKey(ConidExchange conidEx, String timeSeriesPeriod, String period, String barSize, ChartType chartType,
                         String[] dataTypes, String startTime, String endTime, Boolean outsideRth, String studies, TimeSeriesPan pan) {
        m_conidEx = conidEx;
        m_timeSeriesPeriod = timeSeriesPeriod;
        m_period = period;
        m_barSize = barSize;
        m_chartType = chartType != null ? chartType : ChartType.DEFAULT;
        m_dataTypes = dataTypes;
        m_startTime = startTime;
        m_endTime = endTime;
        m_outsideRth = outsideRth;
        m_studies = studies;
        m_pan = pan != null ? pan : TimeSeriesPan.NONE;
    }

    /** The key of a plain chart of a contract: a period and its default bar size. */
    public TimeSeriesKey(ConidExchange conidEx, String period, ChartType chartType) {
        this(conidEx, null, period, null, chartType, null, null, null, Boolean.FALSE, null, TimeSeriesPan.NONE);
    }

    public ConidExchange getConidEx() {
        return m_conidEx;
    }

    public String getConidExString() {
        return m_conidEx != null ? m_conidEx.getConidExString() : null;
    }

    public String getTimeSeriesPeriod() {
        return m_timeSeriesPeriod;
    }

    public String getPeriod() {
        return m_period;
    }

    public String getBarSize() {
        return m_barSize;
    }

    public ChartType getChartType() {
        return m_chartType;
    }

    public String[] getDataTypes() {
        return m_dataTypes;
    }

    public String getStartTime() {
        return m_startTime;
    }

    public String getEndTime() {
        return m_endTime;
    }

    public boolean isOutsideRth() {
        return Boolean.TRUE.equals(m_outsideRth);
    }

    public String getStudies() {
        return m_studies;
    }

    public TimeSeriesPan getPan() {
        return m_pan;
    }

    public int getTotalBars() {
        return m_totalBars;
    }

    /** The most bars to ask for; 0 leaves it to the period. */
    public void setTotalBars(int totalBars) {
        m_totalBars = totalBars;
    }

    public int getMultiplier() {
        return m_multiplier;
    }

    public void setMultiplier(int multiplier) {
        m_multiplier = multiplier;
    }

    /** The same request with another period (and the period's default bar size). */
    public TimeSeriesKey withPeriod(String period) {
        TimeSeriesKey key = new TimeSeriesKey(m_conidEx, m_timeSeriesPeriod, period, null, m_chartType, m_dataTypes, m_startTime,
                m_endTime, m_outsideRth, m_studies, m_pan);
        key.m_totalBars = m_totalBars;
        key.m_multiplier = m_multiplier;
        return key;
    }

    /** The same request with another chart type. */
    public TimeSeriesKey withChartType(ChartType chartType) {
        TimeSeriesKey key = new TimeSeriesKey(m_conidEx, m_timeSeriesPeriod, m_period, m_barSize, chartType, m_dataTypes, m_startTime,
                m_endTime, m_outsideRth, m_studies, m_pan);
        key.m_totalBars = m_totalBars;
        key.m_multiplier = m_multiplier;
        return key;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TimeSeriesKey)) {
            return false;
        }
        TimeSeriesKey k = (TimeSeriesKey) o;
        return Objects.equals(getConidExString(), k.getConidExString()) && Objects.equals(m_timeSeriesPeriod, k.m_timeSeriesPeriod)
                && Objects.equals(m_period, k.m_period) && Objects.equals(m_barSize, k.m_barSize) && m_chartType == k.m_chartType
                && Arrays.equals(m_dataTypes, k.m_dataTypes) && Objects.equals(m_startTime, k.m_startTime)
                && Objects.equals(m_endTime, k.m_endTime) && isOutsideRth() == k.isOutsideRth()
                && Objects.equals(m_studies, k.m_studies) && m_pan == k.m_pan && m_totalBars == k.m_totalBars
                && m_multiplier == k.m_multiplier;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getConidExString(), m_period, m_barSize, m_chartType, isOutsideRth(), m_pan, m_totalBars);
    }

    @Override
    public String toString() {
        return "TimeSeriesKey[" + getConidExString() + " period=" + m_period + " bar=" + m_barSize + " " + m_chartType
                + (isOutsideRth() ? " outsideRth" : "") + (m_pan != TimeSeriesPan.NONE ? " pan=" + m_pan : "") + "]";
    }
}

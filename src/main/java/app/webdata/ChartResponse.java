/*
 * Builds a chart answer from JSON. total is read by ResultBase, the range bounds and filtered
 * total are optional, and expires, metric, count and filtered are required, so a missing one makes
 * the constructor throw JSONException. A given bound is widened to cover the metrics, and a
 * missing bound stays null. hasChart needs both bounds and at least one metric. Each value has two
 * getters that return the same field.
 */
package app.webdata;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.JsonExtensionsKt;

public class ChartResponse extends ResultBase {
    public final Double chartStart;
    public final Double chartEnd;
    public final Date expires;
    public final List<Double> metrics;
    public final List<Integer> counts;
    public final List<Integer> filteredCounts;
    public final Integer filteredTotal;

    public ChartResponse(final JSONObject json) throws JSONException {
        super(json);
        Double aStart = JsonExtensionsKt.getDoubleOrNull(json, "chart_start");
        Double aEnd = JsonExtensionsKt.getDoubleOrNull(json, "chart_end");
        // expires is given in seconds since the epoch and converted to milliseconds for Date; for
        // example 1000 becomes 1000000 ms. It is read as an int.
        expires = new java.util.Date(TimeUnit.SECONDS.toMillis(json.getInt("expires")));
        metrics = parseDoubles(json.getJSONArray("metric"));
        counts = parseInts(json.getJSONArray("count"));
        filteredCounts = parseInts(json.getJSONArray("filtered"));
        filteredTotal = JsonExtensionsKt.getIntOrNull(json, "filtered_total");

        // Widen an existing chart range so that it covers all metrics.
        if (!metrics.isEmpty()) {
            // Only the first metric is checked against the start and only the last against the
            // end. Example: start 5, end 10 and metrics [3, 8, 12] give start 3 and end 12.
            final Double newStart = metrics.get(0);
            // A null bound is not filled in from the metrics, so hasChart stays false for it.
            if (aStart != null && newStart < aStart) {
                aStart = newStart;
            }
            final Double newEnd = metrics.get(metrics.size() - 1);
            if (aEnd != null && aEnd < newEnd) {
                aEnd = newEnd;
            }
        }
        // The final fields are assigned only after widening, which is why the bounds pass through
        // locals.
        chartEnd = aEnd;
        chartStart = aStart;
    }

    public static List<Double> parseDoubles(final JSONArray array) throws JSONException {
        final List<Double> result = new ArrayList<>();
        // An empty array gives an empty list; an element that cannot be read as a number throws
        // JSONException.
        for (int i = 0; i < array.length(); i++) {
            result.add(array.getDouble(i));
        }
        return result;
    }

    public static List<Integer> parseInts(final JSONArray array) throws JSONException {
        final List<Integer> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            result.add(array.getInt(i));
        }
        return result;
    }

    public Double getChartEnd() {
        return chartEnd;
    }

    public Double getChartStart() {
        return chartStart;
    }

    public List<Integer> getCounts() {
        return counts;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        final ChartResponse that = (ChartResponse) o;
        // After the class and ResultBase checks, the chained negations give true only when all
        // seven fields are equal.
        return !Objects.equals(chartStart, that.chartStart) || !Objects.equals(chartEnd, that.chartEnd) || !Objects.equals(expires, that.expires) || !Objects.equals(metrics, that.metrics) || !Objects.equals(counts, that.counts) || !Objects.equals(filteredCounts, that.filteredCounts) || !Objects.equals(filteredTotal, that.filteredTotal) ? false : true;
    }

    public Date getExpires() {
        return expires;
    }

    public List<Integer> getFilteredCounts() {
        return filteredCounts;
    }

    public Integer getFilteredTotal() {
        return filteredTotal;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, plus the ResultBase hash.
        return Objects.hash(super.hashCode(), chartStart, chartEnd, expires, metrics, counts, filteredCounts, filteredTotal);
    }

    public Double chartStart() {
        return chartStart;
    }

    public Double chartEnd() {
        return chartEnd;
    }

    public Date expires() {
        return expires;
    }

    public List<Double> metric() {
        return metrics;
    }

    public List<Integer> count() {
        return counts;
    }

    public List<Integer> filtered() {
        return filteredCounts;
    }

    public Integer filteredTotal() {
        return filteredTotal;
    }

    /** The number of records the chart counts (the answer's total). */
    public int recordsNum() {
        return total;
    }

    public boolean hasChart() {
        // A chart needs both bounds and at least one metric; otherwise it returns false.
        return this.chartStart != null && this.chartEnd != null && !metrics.isEmpty();
    }

    public List<Double> getMetrics() {
        return metrics;
    }

}

package portfoliorows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import atws.shared.chart.ChartStyle;

/**
 * The pie of a partitioned portfolio's allocation models: its slices and the style its texts are
 * drawn in.
 */
public class PieData {
    private final List<PieSlice> m_slices;
    private final ChartStyle m_style;

    public PieData(List<PieSlice> slices, ChartStyle style) {
        m_slices = slices == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(slices));
        m_style = style != null ? style : ChartStyle.primaryStyle;
    }

    public List<PieSlice> getSlices() {
        return m_slices;
    }

    public ChartStyle getStyle() {
        return m_style;
    }

    /** The sum of the slices' values (the whole pie). */
    public double getTotal() {
        double total = 0;
        for (PieSlice slice : m_slices) {
            total += Math.max(0, slice.getValue());
        }
        return total;
    }
}

package atws.shared.chart;

import atws.app.R;

import resources.ResourceStrings;

/** Which price of an order a line sets: its limit price or its stop (trigger) price. */
public enum ChartTraderLinePriceType {
    limit(R.string.CHART_TRADER_LIMIT_PRICE), stop(R.string.CHART_TRADER_STOP_PRICE);

    private final int m_descriptionId;

    ChartTraderLinePriceType(int descriptionId) {
        m_descriptionId = descriptionId;
    }

    /** The price's name on the chart's price buttons. */
    public String description() {
        return ResourceStrings.getString(m_descriptionId);
    }
}

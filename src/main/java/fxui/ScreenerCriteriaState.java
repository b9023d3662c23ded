package fxui;

/**
 * What the converter's chart was set to (its subscription): the converter flow keeps it, so a chart
 * made again (the screen recreated) shows the same pair (ConverterChartFragment.applyCriteria).
 */
public interface ScreenerCriteriaState {
    /** The contract of the pair the chart showed (null: none yet). */
    String getConidEx();
}

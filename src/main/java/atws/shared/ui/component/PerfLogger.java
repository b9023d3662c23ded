/*
 * Writes one log entry with the time since the last reset and the profiler summaries and counters
 * held by the table, row adapter and chart classes, then lets callers clear them all. dump and
 * reset share lastTime, so the elapsed figure runs from the latest reset or from class loading.
 */
package atws.shared.ui.component;

import atws.shared.chart.ChartView;
import atws.shared.ui.table.BaseFixedColumnTableRowAdapter;
import atws.shared.ui.table.TableCellTextView;

import utils.Logger;

/**
 * Logs collected profiling counters together with the time elapsed since the last reset.
 */
public abstract class PerfLogger {
    public static void dump(String text) {
        // Nanoseconds are divided by 1E06F to give milliseconds, so 2,500,000 ns logs as 2.5 ms.
        Logger.log(text + ": " +  "(" + ( System.nanoTime() - lastTime )/ 1E06F +" ms) " +
                "\n TableRowCellContainerLayout.measure" + TableRowCellContainerLayout.measureProfiler.summary() +
                "\n TableRowCellContainerLayout.superMeasure" + TableRowCellContainerLayout.measureSuperProfiler.summary() +
                "\n TableRowCellContainerLayout.sameMesuredDim=" + TableRowCellContainerLayout.sameSizeCount +
                "\n TableRowCellContainerLayout.diffMesuredDim=" + TableRowCellContainerLayout.sizeChangeCount +
                "\n TableRowCellContainerLayout.measureSkipped=" + TableRowCellContainerLayout.cacheHitCount +
                "\n TableCellTextView.measure" + TableCellTextView.measureProfiler.summary() +
                "\n TableCellTextView.measureSkipped=" + TableCellTextView.measureSkippedCount +
                "\n BaseQuotesAdapter.notifyChange=" + BaseFixedColumnTableRowAdapter.layoutTimer.summary() +
                "\n BaseQuotesAdapter.notifyChangeUi=" + BaseFixedColumnTableRowAdapter.bindTimer.summary() +
                "\n BaseQuotesAdapter.invisibleRowUpdate=" + BaseFixedColumnTableRowAdapter.savedSortCount +
                "\n ChartView.draw=" +  ChartView.drawProfiler.summary() +
                "\n");
    }
    
    public static void reset() {
        TableRowCellContainerLayout.resetProfilers();
        TableCellTextView.resetMeasureStats();
        BaseFixedColumnTableRowAdapter.resetTimers();
        ChartView.resetDrawStats();
        // The timestamp is taken after the counters are cleared, so the next interval starts
        // together with the new statistics.
        lastTime = System.nanoTime();
    }

    static public long lastTime = System.nanoTime();

    static public boolean enabled = false;

    static public void dumpAndReset(String in) {
        // Dumping must come before resetting; the other order would log freshly cleared counters.
        dump(in);
        reset();
    }

}

/*
 * Collects option chain timing in static state: a start time taken when the class loads or is
 * reset, and three tracers whose summaries logTiming prints along with the elapsed time.
 */
package app.optionchain;

import utils.Logger;

public abstract class PerfLogger {
    public static long startTime = System.nanoTime();
    public static boolean enabled = false;

    public static String logTiming(String title) {
        // Elapsed nanoseconds are divided by 1.0E6f as a float, so 2,500,000 ns prints as 2.5 ms.
        String timing = title + ": (" + (System.nanoTime() - startTime) / 1.0E6f + " ms) \n" +
                " OptionChainTableAdapter.getView" + OptionChainTableAdapter.perfTracer.summary() + "\n" +
                " OptionChainViewHolder.create" + ValueCellHolder.layoutTimer.summary() + "\n" +
                " OptionChainViewHolder.update" + ValueCellHolder.bindTimer.summary() + "\n";
        Logger.info(timing);
        return timing;
    }

    public static void logIfEnabled(String s) {
        if (enabled) {
            logTiming(s);
        }
    }

    public static void resetTiming() {
        OptionChainTableAdapter.perfTracer.reset();
        ValueCellHolder.layoutTimer.reset();
        ValueCellHolder.bindTimer.reset();
        startTime = System.nanoTime();
    }
}

package recovery;

import atws.shared.app.StartupTasks;

import utils.Logger;

/**
 * What a start does after the previous run ended with an exception that nobody caught: the
 * report that it left (StartupTasks) goes into this run's log, so that a log upload carries it.
 */
public class RecoveryPolicy {

    private static boolean s_recovering;

    /** Looks whether the previous run left a crash report. */
    public static void init() {
        s_recovering = StartupTasks.hasCrashReport();
    }

    public static void apply() {
        if (s_recovering) {
            Logger.log("Recovering after a crash of the previous run: " + StartupTasks.readCrashReport(), true);
        }
    }
}

package atws.shared.app;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import utils.Logger;

/**
 * The state of this process's start: the platform being started, a restart that the start needs
 * (the platform came up before the screens asked for it, the user changed what only a new start
 * applies, a screen could not be created), recovery mode, and the crash report that an uncaught
 * exception of the previous run left.
 */
public class StartupTasks {

    private static final String CRASH_REPORT = "crash_report.txt";

    private static volatile boolean s_restartRequired;
    private static volatile boolean s_restartRequested;
    private static volatile boolean s_recoveryMode;

    /** A platform starts: a restart that an earlier start asked for has happened. */
    public static void register(BaseTwsPlatform platform) {
        Logger.log("StartupTasks: platform " + platform.getPlatformContext() + " starts", true);
        s_restartRequired = false;
        s_restartRequested = false;
    }

    /** A restart is due: screens that are not allowed now finish instead of waiting. */
    public static boolean isPending() {
        return s_restartRequired || s_restartRequested;
    }

    /** The process must start again before screens can be shown (decided by the launcher). */
    public static void setRestartRequired(boolean required) {
        s_restartRequired = required;
    }

    /** A screen asked for a new start; the login screen runs it (execute). */
    public static void setRestartRequested(boolean requested) {
        s_restartRequested = requested;
    }

    public static void setRecoveryMode(boolean recoveryMode) {
        s_recoveryMode = recoveryMode;
    }

    /** Forgets what the previous start decided, so the next one starts clean. */
    public static void resetStartupState() {
        s_restartRequired = false;
        s_restartRequested = false;
        s_recoveryMode = false;
    }

    /** The user confirmed that the application starts again now. */
    public static void confirmRestart(boolean confirmed) {
        if (confirmed) {
            s_restartRequested = true;
            execute();
        }
    }

    /** Runs the restart that is due, if any. */
    public static void execute() {
        if (isPending()) {
            Logger.log("StartupTasks: restarting the application", true);
            resetStartupState();
            AppRestarter.restart(null, true, null);
        }
    }

    /** Starts the launcher again, with the data of the intent that should be handled after the start. */
    public static void startLauncher(boolean newTask, Uri data) {
        AppRestarter.startLauncher(BaseApp.instance(), newTask, data);
    }

    /** Whether the previous run ended with an exception that nobody caught, reported by recordCrash. */
    public static boolean hasCrashReport() {
        return crashReportFile(BaseApp.instance()).exists();
    }

    public static File crashReportFile(Context context) {
        return new File(context.getFilesDir(), CRASH_REPORT);
    }

    /** Keeps the exception that ends this run, for the launcher of the next run. */
    public static void recordCrash(Thread thread, Throwable t) {
        try (OutputStream out = new FileOutputStream(crashReportFile(BaseApp.instance()))) {
            PrintStream print = new PrintStream(out, true, "UTF-8");
            print.println("Uncaught exception in thread " + thread.getName() + " at " + System.currentTimeMillis());
            t.printStackTrace(print);
        } catch (IOException e) {
            Logger.error("StartupTasks.recordCrash: " + e, e);
        }
    }

    public static String readCrashReport() {
        try {
            return new String(Files.readAllBytes(crashReportFile(BaseApp.instance()).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /** The report was handed on (uploaded or sent): the next start does not offer it again. */
    public static void clearCrashReport() {
        crashReportFile(BaseApp.instance()).delete();
    }
}

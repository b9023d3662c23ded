package atws.shared.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.Preference;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import atws.app.R;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.app.StartupTasks;
import atws.shared.persistent.SharedPersistentStorage;

import utils.Logger;

/**
 * Sends the application's log (and the crash report of the previous run, if one is kept) to the
 * log upload address of the settings, for support: on the user's request, or from the launcher's
 * crash screen.
 */
public class Uploader {

    /** Why the log goes out: the user asked, or the previous run crashed. */
    public enum LogType {
        USER, CRASH
    }

    /** The launcher's dialog while the error report goes out. */
    public static Dialog createProgressDialog(Context context) {
        LinearLayout layout = new LinearLayout(context);
        int padding = Math.round(24 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(R.string.APPLICATION_PREPARING);
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        return new AlertDialog.Builder(context).setView(layout).setCancelable(false).create();
    }

    /** The device's log of this application (logcat); throws where the system log can't be read. */
    public static String getSystemLog() throws IOException {
        Process process = new ProcessBuilder("logcat", "-d", "-v", "time").redirectErrorStream(true).start();
        try (InputStream in = process.getInputStream()) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    /**
     * Sends the crash report with the log from the launcher's crash screen; uploaded goes on after a
     * success, failed shows the result.
     */
    @SuppressWarnings("deprecation")
    public static void uploadErrorReport(Activity activity, Runnable uploaded, Runnable failed) {
        activity.showDialog(10);
        send(LogType.CRASH, success -> {
            activity.removeDialog(10);
            if (success) {
                StartupTasks.clearCrashReport();
                uploaded.run();
            } else {
                failed.run();
            }
        });
    }

    /** Sends the log; silent: no message about the result. */
    public static void upload(Activity activity, boolean silent, LogType type) {
        send(type, success -> {
            if (!silent) {
                Toast.makeText(activity, success ? R.string.LOG_UPLOADED : R.string.LOG_UPLOAD_FAILED, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void uploadLogs(Activity activity, boolean silent, LogType type) {
        upload(activity, silent, type);
    }

    /** Asks whether to send the log for support. */
    public static Dialog createSendLogDialog(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.SEND_LOG_TITLE)
                .setMessage(R.string.SEND_LOG_SUBTITLE)
                .setPositiveButton(R.string.OK, (d, which) -> upload(activity, false, LogType.USER))
                .setNegativeButton(R.string.CANCEL, null)
                .create();
    }

    public static Dialog createUploadDialog(Activity activity) {
        return createSendLogDialog(activity);
    }

    /** The settings row that sends the log. */
    public static void setupUploadPreference(Preference preference, Activity activity, boolean silent) {
        if (preference != null) {
            preference.setOnPreferenceClickListener(p -> {
                upload(activity, silent, LogType.USER);
                return true;
            });
        }
    }

    /** The view that sends the log when tapped. */
    public static void setup(View view, Activity activity, boolean silent) {
        if (view != null) {
            view.setOnClickListener(v -> upload(activity, silent, LogType.USER));
        }
    }

    public static void bindUploadAction(View view, Activity activity, boolean silent) {
        setup(view, activity, silent);
    }

    private interface Result {
        void done(boolean success);
    }

    /** Posts the report off the main thread; the result comes back on it. */
    private static void send(LogType type, Result result) {
        new Thread("Log upload") {
            @Override
            public void run() {
                boolean success = post(SharedPersistentStorage.getLogUploadTarget(), report(type));
                BaseTwsPlatform.post(() -> result.done(success));
            }
        }.start();
    }

    private static String report(LogType type) {
        StringBuilder report = new StringBuilder("type=").append(type).append('\n');
        if (StartupTasks.hasCrashReport()) {
            report.append(StartupTasks.readCrashReport()).append('\n');
        }
        try {
            report.append(getSystemLog());
        } catch (IOException e) {
            report.append("system log unavailable: ").append(e);
        }
        return report.toString();
    }

    private static boolean post(String target, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            return code / 100 == 2;
        } catch (IOException | RuntimeException e) {
            Logger.error("Uploader: upload to " + target + " failed: " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

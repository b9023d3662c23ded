/*
 * Launcher screen that either routes the app into its startup flow or shows a crash screen.
 * onCreate first checks for an error stored by the app; if there is none, it exits on duplicate
 * runs (logging out when the startup mode demands it), finishes early on a first start before
 * startup has completed, and otherwise calls launchMainFlow unless a crash report exists or the
 * activity is being restored. Any throwable raised there becomes the app's startup error and is
 * drawn by showThrowable2, whose buttons copy, email or upload the report. Uploads are limited by
 * isUploadAllowed, and the uploader's callbacks either record the upload time and continue or show
 * a result dialog.
 */
package atws.activity.launcher;

import atws.app.R;
import app.attrs.AppContext;
import app.attrs.TwsPlatform;

import common.ILogger;

import launch.ActivationHelper;

import login.MaintenanceManager;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import atws.activity.image.StartupActivity;
import atws.activity.serviceagreement.ServiceAgreementWarningActivity;
import atws.app.TwsApp;
import atws.impact.login.HsbcLoginLogic;
import atws.impact.splash.ImpactSplashActivity;
import atws.shared.app.AppStartupParamsMgr;
import atws.shared.app.BaseClient;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.app.FyiNotifications;
import atws.shared.app.LogoutHandler;
import atws.shared.app.StartupTasks;
import atws.shared.log.Uploader;
import atws.shared.persistent.PersistentSettings;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.ThemeUtil;

import control.AppType;
import control.ControlRegistry;
import control.FeatureFlags;
import control.LogoutOrigin;

import connection.ConnectionAccount;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import startup.StartupActivity2;

import resources.Resources2;

import utils.BaseUrlBuilder;
import utils.SimulationFlag;
import utils.TaggedLogger;

public class LauncherActivity extends AppCompatActivity {

    /**
     * Looked up in setupViews and filled only by showThrowable2; sendErrorReport and
     * copyErrorToClipboard reuse stackTraceView's text as a fallback body.
     */
    public TextView stackTraceView;
    public TextView messageView;
    public View crashView;

    /**
     * Given to the uploader as its continuation; storing the current time closes the once-per-day
     * window checked by isUploadAllowed before the main flow starts.
     */
    public final Runnable continueRunnable = () -> recordUploadTimeAndProceed();
    /**
     * Second uploader callback; the dialog it shows continues to the main flow on dismissal only
     * when no startup error is recorded.
     */
    public final Runnable startupDialogRunnable = () -> showStartupDialog();

    public final ILogger log = new TaggedLogger("LauncherActivity");
    public static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis( 1 );

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are set up before any error check so that showThrowable2 finds the crash views
        // both for a stored error and for one caught below.
        setupViews();

        // A throwable already recorded by the app skips the whole normal path and goes straight to
        // the crash screen.
        Throwable launcherThrowable = TwsApp.instance().getStartupError();
        try {
            if (launcherThrowable == null) {
                boolean duplicateStartedTask = ActivationHelper.isDuplicateRun(this);
                installInsetsListener();

                BaseClient client = AppContext.getClient();
                ConnectionAccount account = client.getAuthListener();
                // Counts as logged in only when an auth listener account exists and reports that
                // it can be connected.
                boolean loggedIn = account != null && account.canBeConnected();

                // Applied before getStartupMode is read below.
                handleDeepLink();

                AppStartupParamsMgr.StartupMode startupMode = AppStartupParamsMgr.getStartupMode();
                log.log(String.format(".onCreateNormal() state: duplicateRun: %s, canBeConnected:%s, startup mode %s", duplicateStartedTask, loggedIn, startupMode), true);
                // Duplicate run with a live session in a login-required mode. Example:
                // logoutOnDuplicateRun false, rwModeRequire true and a read-only client leads to a
                // logout, then finish; with none of the three conditions true it only finishes.
                if (duplicateStartedTask && loggedIn && startupMode != null && startupMode.loginMode() == AppStartupParamsMgr.LoginMode.LOGIN_REQUIRED) {
                    if (startupMode.logoutOnDuplicateRun() ||
                            startupMode.liveModeRequire() && (PersistentSettings.instance != null && PersistentSettings.instance.isPaperTrading()) ||
                            (startupMode.rwModeRequire() && client.isReadOnly())) {
                        LogoutHandler.logout(startupMode.logoutState(), true, LogoutOrigin.DUPLICATE_RUN);
                    }
                    finish();
                    return;
                }

                BaseTwsPlatform platform = TwsPlatform.getInstance();
                BaseTwsPlatform.PlatformContext context = platform != null ? platform.getPlatformContext() : null;

                boolean firstStart = savedInstanceState == null;
                boolean activityStarted = StartupActivity2.isCreated();
                // Label used only in the log: "by TwsApp", "by IBPush Service", or "NOT" when
                // there is no platform or no context.
                String tms = context != null ? context == BaseTwsPlatform.PlatformContext.TwsApp ? "by TwsApp" : "by IBPush Service" : "NOT";
                log.log(String.format(".onCreateNormal() startupStarted=%s; TwsPlatform.instantiated=%s; firstStart=%s", activityStarted, tms, firstStart ), true);

                BaseUIUtil.prepareActivity(LauncherActivity.this);
                log.debug(".onCreateNormal() intent Data: " + getIntent().getData());

                // Any duplicate run not handled above, for example one without a connectable
                // account, just finishes without logging out.
                if (duplicateStartedTask) {
                    log.warning(".onCreateNormal() Duplicate task run detected exiting..");
                    finish();
                    return;
                }

                // On a first creation in the TwsApp context before startup completes, the launcher
                // finishes; if StartupActivity2 already exists, a process restart is also
                // requested and flagged in StartupTasks.
                if (firstStart && context == BaseTwsPlatform.PlatformContext.TwsApp && ( StartupActivity2.isStartupCompleted() == false ) ) {
                    log.info(".onCreateNormal() First LauncherActivity creating on instantiated TwsPlatform");
                    if (activityStarted) {
                        log.info(".onCreateNormal() Startup activity was already started - need to restart the process");
                        platform.requestRestart( true );
                        StartupTasks.setRestartRequired(true);
                    }
                    finish();
                    return;
                }

                AppContext.getClient(); // called for its side effects only, the result is not used
                // Reads the flag written by onSaveInstanceState, so a recreated activity stays on
                // this screen instead of launching again.
                boolean isActivityRestoring = savedInstanceState != null
                        && savedInstanceState.getBoolean("atws.launcher.crash.stay_on_rotate", false);
                boolean isCrashFound = StartupTasks.hasCrashReport();
                // In this branch nothing else runs; the flow continues only from the retry or
                // upload buttons bound in setupViews.
                if (isCrashFound || isActivityRestoring) { // crash found
                    log.debug(".onCreateNormal() Crash report found ! Requesting upload ...");
                } else {
                    log.debug(".onCreateNormal() Starting in regular manner");
                    launchMainFlow();
                }
            }
        } catch (Throwable e) {
            // Storing the error on the app makes showStartupDialog report failure and stops
            // onStartupDialogDismissed from continuing.
            launcherThrowable = e;
            TwsApp.instance().setStartupError(e);
            Log.e("aTws", "LauncherActivity.onCreate() error", e);
        }
        // Covers both an error stored before this call and one caught just above.
        if (launcherThrowable != null) {
            showThrowable2(launcherThrowable);
        }
    }

    public final void installInsetsListener() {
        View content = requireViewById(android.R.id.content);
        ViewCompat.setOnApplyWindowInsetsListener(content, LauncherActivity::applySystemBarInsets);
    }

    public final void handleDeepLink() {
        Uri uri = getIntent().getData();
        if (uri != null) {
            Map<String, String> extraParams = BaseUrlBuilder.parseQueryParams(uri);
            if (AppType.hsbc()) {
                HsbcLoginLogic.Companion.extractToken(uri, extraParams);
            }
            AppStartupParamsMgr.instance().applyUri(uri, extraParams);
        }
    }

    public static WindowInsetsCompat applySystemBarInsets(View view, WindowInsetsCompat insets) {
        // Pads the content view by the system bar and display cutout insets, then returns CONSUMED
        // so children do not apply them again.
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Id 10 gets the uploader's progress dialog; every other id falls back to the default.
        switch (id) {
            case 10:
                return Uploader.createProgressDialog(this);
            default:
                return super.onCreateDialog(id);
        }
    }

    private void recordUploadTimeAndProceed() {
        PersistentSettings.instance.setLastLogUpdateDate(System.currentTimeMillis());
        launchMainFlow();
    }

    public final void showStartupDialog() {
        TwsApp app = TwsApp.instance();
        // The result dialog is told the outcome was successful when no startup error is recorded.
        Dialog d = BaseUIUtil.createUploadResultDialog(this, app.getStartupError() == null);
        d.setOnDismissListener((DialogInterface di) -> onStartupDialogDismissed(di));
        d.show();
    }

    public final void onStartupDialogDismissed(DialogInterface d) {
        TwsApp app = TwsApp.instance();
        Throwable appTh = app.getStartupError();
        // With a startup error, dismissing leaves the crash screen in place.
        if (appTh == null) {
            launchMainFlow();
        }
    }

    public final void launchMainFlow() {
        // Marks the app as launched and notifies FYI handling before the next activity is started.
        TwsApp.instance().setLaunched(true);
        FyiNotifications.onLaunch(this);

        Intent intent;
        // The service agreement warning is shown only when all four hold: not skipped, feature
        // enabled, upgrade state NEW_USER, not yet accepted; otherwise the regular startup intent
        // is used.
        if (!ControlRegistry.isServiceAgreementSkipped() && FeatureFlags.isServiceAgreementEnabled() && TwsPlatform.getUpgradeState() == BaseTwsPlatform.UpgradeState.NEW_USER && !PersistentSettings.instance.isServiceAgreementAccepted()) {

            intent = new Intent(this, ServiceAgreementWarningActivity.class);
            ActivationHelper.prepareIntent(this, intent);
        } else {
            intent = buildStartupIntent(this);
        }

        startActivity(intent);
        // Finishing removes the launcher from the back stack once the next screen is started.
        finish();
    }

    public final void setupViews() {

        // The theme has to be set before setContentView; a failure is logged and the layout is
        // still inflated with the default theme.
        if (PersistentSettings.instance != null) {
            try {
                setTheme(ThemeUtil.getThemeResId(this));
                ThemeUtil.applyTheme(getTheme());
            } catch (Throwable e) {
                Log.e("aTws", "Theme setting for LauncherActivity is failed", e);
            }
        }

        MaintenanceManager.init(getApplicationContext());

        setContentView(R.layout.launcher_layout);

        // Each binding runs on its view through BaseUIUtil.withView; the crash views are kept in
        // fields for showThrowable2.
        BaseUIUtil.withView(this, R.id.tms_text, this::setMobileTwsText);
        BaseUIUtil.withView(this, R.id.retry, this::bindRetryButton);
        BaseUIUtil.withView(this, R.id.crashUpload, this::bindUploadButton);
        BaseUIUtil.withView(this, R.id.crasName, this::setStatusText);

        crashView = findViewById(R.id.crashData);
        messageView = (TextView) findViewById(R.id.crashData_1);
        stackTraceView = (TextView) findViewById(R.id.crashData_2);
    }

    public final void setMobileTwsText(TextView textView) {
        String template = getString(R.string.LAUNCHER_TEXT);
        CharSequence result = Resources2.replacePlaceholder(template, "${mobileTws}");
        textView.setText(result);
    }

    public final void bindRetryButton(View button) {
        button.setOnClickListener(view -> onRetryClick(view));
    }

    public final void onRetryClick(View view) {
        launchMainFlow();
        // Uses the application context rather than this activity, which launchMainFlow has just
        // finished.
        Toast.makeText(TwsApp.instance().getApplicationContext(), R.string.APPLICATION_PREPARING, Toast.LENGTH_LONG).show();
    }

    public final void bindUploadButton(View button) {
        // When uploads are not allowed, both the button and its companion view crashUpload_1 are
        // hidden rather than left disabled.
        if (isUploadAllowed()) {
            button.setOnClickListener(this::onUploadClick);
        } else {
            BaseUIUtil.setVisible(button, false);
            BaseUIUtil.setVisible(findViewById(R.id.crashUpload_1), false);
        }
    }

    public final void onUploadClick(View view) {
        uploadErrorReport();
        Toast.makeText(TwsApp.instance().getApplicationContext(), R.string.APPLICATION_PREPARING, Toast.LENGTH_LONG).show();
    }

    public final void setStatusText(TextView textView) {
        // Same rule as the non-exception branch of setThrowableText.
        textView.setText(isUploadAllowed() ? R.string.CRASH_FAQ : R.string.LOGIN_ERROR_UPLOAD_REPORT_DISABLED);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the whole platform is exited rather than only this
        // screen.
        BaseTwsPlatform.exit();
    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {
        // keeps the crash screen shown when the activity is recreated
        outState.putBoolean("atws.launcher.crash.stay_on_rotate", true);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
    }

    public final void uploadErrorReport() {
        try {
            // Errors thrown while starting the upload are shown on the crash screen instead of
            // escaping the click handler.
            Uploader.uploadErrorReport(this, continueRunnable, startupDialogRunnable);
        } catch (Throwable e) {
            Log.e("aTws", "Uploader.uploadErrorReport() error", e);
            showThrowable2(e);
        }
    }

    public final void sendErrorReport() {
        try {
            String destEmail = Resources2.resolve("${companyEmail}");
            // The subject joins the resolved product name, the fixed literal and the device info.
            String subject = "Error report on Android " + Resources2.resolve("${mobileTws}") + " 8.4.905";
            subject += BaseUIUtil.getDeviceInfo();
            String msg;
            try {
                // If the system log cannot be read, the body falls back to the stack trace already
                // shown, plus a note and the new error's trace.
                msg = Uploader.getSystemLog();
            } catch (Throwable e) {
                Log.e("aTws", "Uploader.getSystemLog() error", e);
                msg = stackTraceView.getText().toString()
                        + "\n\nUploader.getSystemLog() error when tried to get System Log during crash report.\n\n" + Log.getStackTraceString(e);
            }
            BaseUIUtil.sendEmail(this, destEmail, subject, msg, null);
        } catch (Throwable e) {
            // Any failure, including resolving the address, is only logged, so the crash screen
            // stays up.
            Log.e("aTws", "Uploader.sendViaEmail() is failed", e);
        }
    }

    public void showThrowable2(Throwable th) {
        final boolean uploadAllowed = isUploadAllowed();
        log.warning(".showThrowable() allowUpload: " + uploadAllowed);

        BaseUIUtil.withView(this, R.id.crasName, (TextView textView) -> setThrowableText(th, textView));
        crashView.setVisibility(View.VISIBLE);
        BaseUIUtil.withView(this, R.id.crashCopy, this::bindCopyButton);
        BaseUIUtil.withView(this, R.id.crashSend, this::bindSendButton);

        final String msgTemplate = getString(R.string.LOGIN_ERROR_ASK_FOR_SUPPORT_2);
        final String companyEmail = Resources2.resolve("${companyEmail}");
        // 15 is the length of "${companyEmail}". Example: "Write to ${companyEmail} now" gives
        // emailStart 9, and the message becomes "Write to " + address + " now".
        final int emailStart = msgTemplate.indexOf("${companyEmail}");
        CharSequence msgToDisplay;
        if (emailStart > -1){
            final String msg = msgTemplate.substring(0, emailStart) + companyEmail + msgTemplate.substring(emailStart+15);
            final SpannableString spannableString = new SpannableString(msg);
            final ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick( View widget ) {
                    sendErrorReport();
                }
            };
            // The span covers only the inserted address, from emailStart to emailStart plus its
            // length; its onClick calls sendErrorReport.
            spannableString.setSpan(clickableSpan, emailStart, emailStart + companyEmail.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            msgToDisplay = spannableString;
        } else {
            // Without the placeholder, the template is shown as-is with no link.
            msgToDisplay = msgTemplate;
        }
        messageView.setText(msgToDisplay);
        messageView.setVisibility(View.VISIBLE);

        String info = Log.getStackTraceString(th);
        // Uses the same literal prefix and blank line as the clipboard copy.
        stackTraceView.setText("8.4.905" + "\n\n" + info);
        stackTraceView.setVisibility(View.VISIBLE);

        try {
            // The checkbox appears only when crashOnInit is set; it starts checked, and toggling
            // it writes back through onAllowUploadChanged. Failures here are logged so the rest of
            // the crash screen still shows.
            if (PersistentSettings.instance != null && PersistentSettings.instance.isCrashOnInit()) {
                CheckBox crashCheckBox = (CheckBox) findViewById(R.id.crashCheckBox);
                crashCheckBox.setChecked(true);
                crashCheckBox.setVisibility(View.VISIBLE);
                crashCheckBox.setOnCheckedChangeListener(LauncherActivity::onAllowUploadChanged);
            }
        } catch (Throwable e) {
            Log.e("aTws", "crashOnInit setting for LauncherActivity is failed", e);
        }
    }

    /**
     * Upload is allowed at most once per day unless simulation is enabled. After an upload at time
     * T, it is allowed again only once now exceeds T + 86,400,000 ms. It is not allowed while
     * PersistentSettings.instance is not set.
     */
    public final boolean isUploadAllowed() {
        // Example: last upload at 1,000 ms and now at 86,401,001 ms gives 1,000 < 86,401,001 −
        // 86,400,000 = 1,001, so the upload is allowed; one millisecond earlier it is not.
        return PersistentSettings.instance != null &&
               (PersistentSettings.instance.getLastLogUpdateDate() < (System.currentTimeMillis() - ONE_DAY_MILLIS) ||
               SimulationFlag.isEnabled());
    }

    public final void setThrowableText(Throwable th, TextView textView) {
        int resId;
        // This exception type always gets EXCEPTION_MESSAGE, whether or not uploads are allowed.
        if (th instanceof TwsApp.InvalidDataStateException) {
            resId = R.string.EXCEPTION_MESSAGE;
        } else {
            resId = isUploadAllowed() ? R.string.CRASH_FAQ : R.string.LOGIN_ERROR_UPLOAD_REPORT_DISABLED;
        }
        textView.setText(resId);
    }

    public final void bindSendButton(View button) {
        button.setOnClickListener(this::onSendClick);
    }

    public final void onSendClick(View view) {
        sendErrorReport();
    }

    public final void bindCopyButton(View button) {
        button.setOnClickListener(this::onCopyClick);
    }

    public final void onCopyClick(View view) {
        copyErrorToClipboard();
    }

    public static void onAllowUploadChanged(CompoundButton checkBox, boolean checked ) {
        // Registered only by showThrowable2, after it has checked that PersistentSettings.instance
        // is set.
        PersistentSettings.instance.setCrashOnInit(checked);
    }

    public final void copyErrorToClipboard() {

        String label = getString(R.string.CRASH_DETAILS);
        String data;
        try {
            // Copies the system log rather than the displayed trace; it falls back to the
            // displayed trace text as sendErrorReport does.
            data = "8.4.905" + "\n\n" + Uploader.getSystemLog();
        } catch (Throwable e) {
            Log.e("aTws", "Uploader.getSystemLog() error", e);
            data = stackTraceView.getText().toString()
                    + "\n\nUploader.getSystemLog() error when tried to get System Log during crash report.\n\n" + Log.getStackTraceString(e);
        }
        ClipData clip = ClipData.newPlainText(label, data);

        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(clip);

        int containLen = Toast.LENGTH_SHORT;
        Toast.makeText(LauncherActivity.this, R.string.COPIED_TO_CLIPBOARD, containLen).show();
    }

    public static Intent buildStartupIntent(Activity activity) {
        Intent intent = new Intent();
        // Impact builds go to ImpactSplashActivity without ActivationHelper.prepareIntent; all
        // other builds go to StartupActivity with the intent prepared.
        if (AppType.impact()) {
            intent.setComponent(new ComponentName(activity, ImpactSplashActivity.class));
        } else {
            intent.setComponent(new ComponentName(activity, StartupActivity.class));
            ActivationHelper.prepareIntent(activity, intent);
        }
        return intent;
    }
}

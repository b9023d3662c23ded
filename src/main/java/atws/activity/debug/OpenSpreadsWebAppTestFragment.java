/*
 * Launches WebAppComboActivity for a fixed stock contract in one of three startup modes, and keeps
 * a log on screen with a timestamp and a colour for each line. The two selection modes start the
 * activity with request code 1000, and the result for that code is written to the log in
 * onActivityResultHook. The log text is saved under "Bundle.Key.Log" and restored when the view is
 * created again. Log writes are posted to the main thread, so they can be made from any thread.
 */
package atws.activity.debug;

import atws.app.R;
import app.contract.ConidExchange;
import app.contract.SecurityType;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import atws.activity.base.BaseFragment;
import atws.activity.combo.webapp.WebAppComboActivity;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.options.OptionsUtils;
import atws.shared.util.BaseUIUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;

public class OpenSpreadsWebAppTestFragment extends BaseFragment<BaseSubscription> {

    /**
     * The same contract, symbol and security types are used by all three launch buttons; only the
     * startup mode differs.
     */
    public static final ConidExchange conidExchange = new ConidExchange(265598, "NASDAQ");
    public static final SecurityType securityType = SecurityType.STK;

    /**
     * The time of each log line is formatted here. It is used only inside appendLog, which always
     * runs on the main thread.
     */
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);

    @Override
    public void onCreateGuarded2(Bundle savedInstanceState) {
        // no op
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.spreads_webapp_debug, container, false);
    }

    @Override
    public void onSaveState(final Bundle bundle) {
        super.onSaveState(bundle);
        // The plain String keeps the text but drops the colour spans, so a restored log comes back
        // in a single colour.
        bundle.putString("Bundle.Key.Log", ((TextView) requireViewById(R.id.log)).getText().toString());
    }

    @Override
    public void onViewCreatedGuarded(final View viewCreated, final Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(viewCreated, savedInstanceState);

        TextView log = viewCreated.requireViewById(R.id.log);

        // The saved log is read back only on recreation; a first launch starts with the layout's
        // default text.
        if (savedInstanceState != null) {
            final String savedLogValue = savedInstanceState.getString("Bundle.Key.Log");
            log.setText(savedLogValue);
        }

        BaseUIUtil.findViewAndConsume(viewCreated, R.id.buttonFooterClear, btn -> bindClearClick(log, btn));
        BaseUIUtil.findViewAndConsume(viewCreated, R.id.buttonFooterCopy, btn -> bindCopyClick(log, btn));
        BaseUIUtil.findViewAndConsume(viewCreated, R.id.button, this::bindSingleSelectionClick);
        BaseUIUtil.findViewAndConsume(viewCreated, R.id.buttonMulti, this::bindMultipleSelectionClick);
        BaseUIUtil.findViewAndConsume(viewCreated, R.id.buttonRegular, this::bindRegularClick);
    }

    /**
     * The three bind methods are the same except for the ComboWebAppStartupMode they pass.
     */
    private void bindSingleSelectionClick(View button) {
        button.setOnClickListener(view -> {
            final OptionsUtils.WebappStartParams singleSelectionWebappStartupParams = OptionsUtils.WebappStartParams.create(
                    OptionsUtils.ComboWebAppStartupMode.SINGLE_SELECTION,
                    conidExchange,
                    "AAPL",
                    securityType,
                    SecurityType.OPT,
                    true
            );
            OpenSpreadsWebAppTestFragment.this.startWebApp(singleSelectionWebappStartupParams);
        });
    }

    private void bindMultipleSelectionClick(View button) {
        button.setOnClickListener(view -> {
            final OptionsUtils.WebappStartParams multipleWebappStartupParams = OptionsUtils.WebappStartParams.create(
                    OptionsUtils.ComboWebAppStartupMode.MULTIPLE_SELECTION,
                    conidExchange,
                    "AAPL",
                    securityType,
                    SecurityType.OPT,
                    true
            );
            OpenSpreadsWebAppTestFragment.this.startWebApp(multipleWebappStartupParams);
        });
    }

    private void bindRegularClick(View button) {
        button.setOnClickListener(view -> {
            final OptionsUtils.WebappStartParams regularwebappStartupParams = OptionsUtils.WebappStartParams.create(
                    OptionsUtils.ComboWebAppStartupMode.REGULAR,
                    conidExchange,
                    "AAPL",
                    securityType,
                    SecurityType.OPT,
                    true
            );
            OpenSpreadsWebAppTestFragment.this.startWebApp(regularwebappStartupParams);
        });
    }

    private static void bindClearClick(TextView log, View btn) {
        btn.setOnClickListener(v -> clearLog(log, v));
    }

    private static void bindCopyClick(TextView log, View btn) {
        btn.setOnClickListener(v -> copyLogToClipboard(log, v));
    }

    private static void clearLog(TextView log, View button) {
        log.setText("");
    }

    /**
     * Copies the log as plain text, without colours, and confirms with a short toast.
     */
    private static void copyLogToClipboard(TextView log,View button) {
        Context context = log.getContext();
        final String message = log.getText().toString();
        BaseUIUtil.copyToClipboard(context, message, "Log");
        Toast.makeText(context, "Log copied to clipboard", Toast.LENGTH_SHORT).show();
    }

    /**
     * SINGLE_SELECTION and MULTIPLE_SELECTION wait for a result. REGULAR, and any other mode,
     * falls through to default and starts the activity without a request code, so nothing about
     * how it finishes is logged.
     */
    public final void startWebApp(final OptionsUtils.WebappStartParams params) {
        final FragmentActivity activity = requireActivity();
        final OptionsUtils.ComboWebAppStartupMode mode = params.mode();
        log("Starting Spreads webapp in " + mode.name(), Color.BLACK);
        switch (mode) {
            case SINGLE_SELECTION:
            case MULTIPLE_SELECTION: {
                final Intent intent = WebAppComboActivity.createIntent(activity, params, false);
                // The activity, not the fragment, starts the web app, so the result arrives at the
                // activity. It reaches this fragment through onActivityResultHook.
                activity.startActivityForResult(intent, 1000);
                log("Activity started with awaiting a result", Color.BLACK);
                break;
            }

            default: {
                final Intent intent = WebAppComboActivity.createIntent(activity, params, false);
                activity.startActivity(intent);
                log("Activity started", Color.BLACK);
                break;
            }

        }

    }

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... args) {
        return BaseSubscription.t;
    }

    @Override
    public void onActivityResultHook(int requestCode, int resultCode, Intent data) {
        // Only request code 1000 is logged: green for OK with data, red for OK without an intent,
        // blue for any other result code. Every request code is then passed to super.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // This local variable hides the static conidExchange field; it holds the
                    // string sent back by the web app.
                    String conidExchange = data.getStringExtra("atws.activity.conidExchange");
                    log("Activity finished with OK code. ConidEx: " + conidExchange, Color.GREEN);
                } else {
                    log("Activity finished with OK code, but no data in intent", Color.RED);
                }
            } else {
                log("Activity finished with not OK code", Color.BLUE);
            }
        }
        super.onActivityResultHook(requestCode, resultCode, data);
    }

    @Override
    public String loggerName() {
        return "OpenSpreadsWebAppTestFragment";
    }

    @Override
    public String toString() {
        return "Spreads Webapp";
    }

    // Interface to write logs
    public final void postLog(final String s, final boolean isTplAdd, final int color) {
        BaseUIUtil.runOnMainThread(() -> appendLog(isTplAdd, s, color));
    }

    /**
     * log always passes true, so each entry written through it is set off by a blank line.
     */
    public void log(final String s, final int color) {
        postLog(s, true, color);
    }

    private void appendLog(boolean isTplAdd, String s, int color) {
        final TextView log = (TextView) requireViewById(R.id.log);

        final SpannableStringBuilder finalText = new SpannableStringBuilder(log.getText());
        // For example, s = "Activity started" at 12:03:04.005 gives "\n\n12:03:04.005 Activity
        // started".
        final SpannableString appendedLine = new SpannableString("\n" + (isTplAdd ? "\n" : "") + timeFormat.format(System.currentTimeMillis()) + " " + s);

        // The colour span covers the whole new line, leading newlines included, and leaves the
        // earlier spans in finalText unchanged.
        appendedLine.setSpan(new ForegroundColorSpan(color), 0, appendedLine.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        finalText.append(appendedLine);

        // The whole text is built again on every append, so the cost of each entry grows with the
        // length of the log.
        log.setText(finalText);
    }

}

package atws.activity.base;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import control.FeatureFlags;

/**
 * The debug hot keys: each key runs one of the debug actions (ActivityActions, DebugMenuActions,
 * DebugActions) on the current activity. The keys answer in debug builds only; the debug menu
 * lists the same actions for devices without a keyboard.
 */
public class HotKeyManager {

    /** A debug action, run with the activity that has the focus. */
    public interface ActivityAction {
        void run(Activity activity);
    }

    /**
     * A dialog with one text field, shown at once; OK hands the text to onTextEntered.
     */
    public abstract static class TextInputDialog {
        public final AlertDialog dialog;

        public TextInputDialog(Context context, String title, String text) {
            final EditText input = new EditText(context);
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
            input.setSingleLine(true);
            input.setText(text);
            dialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setView(input)
                    .setPositiveButton(android.R.string.ok, (d, which) -> onTextEntered(input.getText().toString()))
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
            dialog.show();
        }

        public abstract void onTextEntered(String text);
    }

    private static HotKeyManager s_instance;
    private static WeakReference<Activity> s_activity = new WeakReference<>(null);

    private final Map<Character, ActivityAction> m_actions = new LinkedHashMap<>();
    private final Map<Character, String> m_names = new LinkedHashMap<>();

    private HotKeyManager() {
        add('1', "M3 simulation", ActivityActions.m3ToastAction);
        add('2', "O3 simulation", ActivityActions.o3ToastAction);
        add('3', "Reset MTA trade banner", ActivityActions.mtaBannerResetAction);
        add('4', "Reset post trade sheet", ActivityActions.postTradeSheetResetAction);
        add('5', "Reset impact trades sheet", ActivityActions.impactSheetResetAction);
        add('a', "CQE tracker simulation", DebugMenuActions.resetCqeTrackerAction);
        add('b', "Reset login messages time", DebugMenuActions.resetLoginMessagesAction);
        add('c', "Force pending tasks", DebugMenuActions.forcePendingTasksAction);
        add('d', "Override CQE links", DebugMenuActions.overrideCqeLinkAction);
        add('e', "Service response simulation", DebugMenuActions.resetCqeCounterAction);
        add('f', "Second CQE tracker simulation", DebugMenuActions.resetSecondCqeAction);
        add('g', "Sample order entry dialog", DebugMenuActions.showOrderEntryDialogAction);
        add('h', "Submit interceptor", DebugMenuActions.addSubmitInterceptorAction);
        add('i', "CQE cache time", DebugMenuActions.setCqeCacheTimeAction);
        add('j', "Reset pending tasks time", DebugMenuActions.resetPendingTasksTimeAction);
        add('k', "Webapp CQE invalidate simulation", DebugMenuActions.toggleCqeSimulationAction);
        add('l', "ForecastTrader environment", DebugActions.toggleForecastEnvironment);
        add('m', "Delay simulation", DebugActions.toggleDelay);
        add('n', "Error simulation", DebugActions.toggleError);
        add('o', "Timeout simulation", DebugActions.toggleTimeout);
        add('p', "Disconnect simulation", DebugActions.toggleDisconnect);
        add('q', "Missing contract number", DebugActions.simulateMissingContractNo);
        add('r', "Reset contract details banner", DebugActions.resetForecastBanner);
    }

    private void add(char key, String name, ActivityAction action) {
        m_actions.put(key, action);
        m_names.put(key, name);
    }

    /** Made once, when the platform starts. */
    public static synchronized void initInstance() {
        if (s_instance == null) {
            s_instance = new HotKeyManager();
        }
    }

    public static synchronized HotKeyManager getInstance2() {
        initInstance();
        return s_instance;
    }

    /**
     * Runs the action of the key, in debug builds.
     *
     * @return whether a key action ran
     */
    public boolean handleKey(char key, Activity activity) {
        ActivityAction action = m_actions.get(Character.toLowerCase(key));
        if (action == null || activity == null || !FeatureFlags.isDebug()) {
            return false;
        }
        action.run(activity);
        return true;
    }

    /** The activity that got the focus last receives the keys of the debug menu. */
    public static void register(BaseActivity activity) {
        s_activity = new WeakReference<>(activity);
    }

    public static void refresh(BaseActivity activity) {
        register(activity);
    }

    /** The debug hot key of the navigation menu: the list of actions for the activity. */
    public static void onHotKey(Activity activity) {
        invokeDebugHotKey(activity != null ? activity : s_activity.get());
    }

    /** Lists the actions with their keys; the chosen one runs on the activity. */
    public static void invokeDebugHotKey(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final HotKeyManager manager = getInstance2();
        final List<Character> keys = new ArrayList<>(manager.m_names.keySet());
        String[] labels = new String[keys.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = keys.get(i) + "  " + manager.m_names.get(keys.get(i));
        }
        new AlertDialog.Builder(activity)
                .setTitle("Debug hot keys")
                .setItems(labels, (dialog, which) -> manager.m_actions.get(keys.get(which)).run(activity))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** A preference that opens the list of actions when clicked. */
    public static void bindPreferenceClick(Preference preference, final Activity activity) {
        if (preference == null) {
            return;
        }
        preference.setOnPreferenceClickListener(p -> {
            invokeDebugHotKey(activity);
            return true;
        });
    }
}

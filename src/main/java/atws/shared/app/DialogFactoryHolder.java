package atws.shared.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * The dialogs that any screen can show by request code (registered by the parts that own them),
 * and the dialog an intent asks for (its "atws.dialog.request_code" extra).
 */
public final class DialogFactoryHolder {

    public static final String DIALOG_EXTRA = "atws.dialog.request_code";

    public static final DialogFactoryHolder instance = new DialogFactoryHolder();

    private final Map<Integer, Function<Activity, Dialog>> m_factories = new ConcurrentHashMap<>();

    public void register(int requestCode, Function<Activity, Dialog> factory) {
        m_factories.put(requestCode, factory);
    }

    /** Shows the dialog the intent asks for once (the extra is taken off the intent). */
    public void handleIntent(Activity activity, Intent intent) {
        if (activity == null || intent == null || !intent.hasExtra(DIALOG_EXTRA)) {
            return;
        }
        int requestCode = intent.getIntExtra(DIALOG_EXTRA, 0);
        intent.removeExtra(DIALOG_EXTRA);
        if (m_factories.containsKey(requestCode) && !activity.isFinishing()) {
            activity.showDialog(requestCode);
        }
    }

    /** The shared dialog factory as screens call it. */
    public static final class DialogFactoryProvider {
        private DialogFactoryProvider() {
        }

        /** The registered dialog for the code, or null. */
        public static Dialog createDialog(int requestCode, Activity activity) {
            Function<Activity, Dialog> factory = instance.m_factories.get(requestCode);
            return factory != null ? factory.apply(activity) : null;
        }

        /** A top-priority dialog replaces the others: the registered ones are dropped. */
        public static void resetDialogs() {
            instance.m_factories.clear();
        }
    }
}

package atws.shared.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import dialogs.TextDialog;

import atws.activity.base.ActivityCallbacks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import atws.shared.util.LinksUtils;

import links.DepositDestination;
import links.LinkEntry;
import links.VideoLinkCallback;

/**
 * A subscription that runs UI work for its screen: actions, dialogs, messages and progress wait
 * until an activity is bound and run there on the UI thread, so data callbacks can ask for them at
 * any time. The inner action classes are armed (start, reset, show ...) and run once an activity
 * is there; a dialog stays up, and comes back on the next activity, until it is done.
 */
public class ActionHelper extends BaseSubscription {

    private static final Handler UI = new Handler(Looper.getMainLooper());

    private final List<ActionBase> m_pending = new ArrayList<>();
    private Object m_state;
    private LoadingGuard m_progressGuard;
    // a guard that the connection's thread finishes between a check and a show stays finished
    private final Object m_progressLock = new Object();
    private Dialog m_progressDialog;
    private static volatile String s_lastMessage;
    /** The subscription's refresh (it subscribes again) as a task to post. */
    protected final Runnable refreshTask = this::refresh;

    public ActionHelper(SubscriptionKey key) {
        super(key);
    }

    public ActionHelper(SubscriptionKey key, boolean register) {
        super(key, register);
    }

    /** Asks the screen's data from the server; runs when the subscription starts. */
    public void startDataRequest() {
    }

    /** Stops asking the screen's data; runs when the subscription ends. */
    public void stopDataRequest() {
    }

    @Override
    public void onSubscribe() {
        startDataRequest();
    }

    @Override
    public void onUnsubscribe() {
        stopDataRequest();
        onStopped();
    }

    /** The helper stopped (its subscription ended); a subclass lets go of what it held. */
    public void onStopped() {
    }

    /** Drops what waits to run (the queued actions by default). */
    public void cancelPending() {
        clearTasks();
    }

    /** The screen left: a subclass hands its states on to the next screen that binds. */
    public void detachStates() {
    }

    // ---- threads ----

    /** What the message dialog (76) shows: the message of the action shown last. */
    public static utils.DialogParams getDialogParams() {
        return new utils.DialogParams(null, s_lastMessage);
    }

    public static boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs on the UI thread: now when called there, else posted.
     */
    public void runOnUi(Runnable runnable) {
        if (isUiThread()) {
            runnable.run();
        } else {
            UI.post(runnable);
        }
    }

    public void post(Runnable runnable) {
        UI.post(runnable);
    }

    public void postTask(Runnable runnable) {
        UI.post(runnable);
    }

    public void postAction(Runnable runnable) {
        UI.post(runnable);
    }

    public void postToUi(Runnable runnable) {
        UI.post(runnable);
    }

    public void postOnUiThread(Runnable runnable) {
        UI.post(runnable);
    }

    /**
     * Runs on the UI thread when an activity is bound; dropped otherwise.
     */
    public void runOnActivity(Runnable runnable) {
        runOnUi(() -> {
            if (getActivity() != null) {
                runnable.run();
            }
        });
    }

    public ActivityCallbacks getActivityCallbacks() {
        return getFragment();
    }

    public ActivityCallbacks activityCallbacks() {
        return getFragment();
    }

    // ---- state ----

    /**
     * The screen's current state: an action (a load state, a dialog ...) or the progress guard it
     * shows; null when there is none. The caller picks the type it expects.
     */
    @SuppressWarnings("unchecked")
    public <T> T getState() {
        return (T) m_state;
    }

    public <T> T currentState() {
        return getState();
    }

    public <T> T getCurrentState() {
        return getState();
    }

    /**
     * Makes state the screen's current state; a state action before it is stopped. Null clears it.
     */
    public void setState(Object state) {
        Object old = m_state;
        m_state = state;
        if (old instanceof ActionBase && old != state) {
            ((ActionBase) old).onExit();
            ((ActionBase) old).onStop();
        }
    }

    public void setCurrentState(Object state) {
        setState(state);
    }

    /**
     * A fragment was bound: a current state that always shows (isAlwaysVisible) shows on it again.
     */
    public void onStateChanged(ActivityCallbacks fragment) {
        Object state = getState();
        if (state instanceof ActionBase && ((ActionBase) state).isAlwaysVisible()) {
            ((ActionBase) state).onEnter();
        }
    }

    @Override
    public void bind(ActivityCallbacks fragment) {
        super.bind(fragment);
        onStateChanged(fragment);
    }

    public boolean isCurrent(Object state) {
        return m_state == state;
    }

    /**
     * The screen shows its current state: a guard as progress while it is active, a dialog state
     * as its dialog when it has one to show.
     */
    public void updateState() {
        Object state = m_state;
        if (state instanceof LoadingGuard) {
            applyLoadingGuard((LoadingGuard) state);
        } else if (state instanceof DialogState && ((DialogState) state).shouldShowDialog()) {
            ((DialogState) state).show();
        }
    }

    /** The state has ended: it is closed and, when it is the current one, the screen has none. */
    public void finishState(LoadingGuard state) {
        dismiss(state);
    }

    public void finishState(ActionBase state) {
        dismiss(state);
    }

    /** Shows or hides the screen's progress (the active guard's, else a plain one). */
    public void setHourglassVisible(boolean visible) {
        if (visible) {
            showProgress(m_progressGuard);
        } else {
            dismissProgress();
        }
    }

    /** Asks the screen's data again: the retry of an error message. */
    protected final Runnable m_retryAction = () -> {
        stopDataRequest();
        startDataRequest();
    };

    /** Sets the orientation of each activity that binds; null leaves it as it is. */
    public OrientationSetter orientationSetter() {
        return null;
    }

    // ---- pending actions ----

    void queue(ActionBase action) {
        runOnUi(() -> {
            if (!m_pending.contains(action)) {
                m_pending.add(action);
            }
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                runPending(activity);
            }
        });
    }

    void unqueue(ActionBase action) {
        runOnUi(() -> m_pending.remove(action));
    }

    private void runPending(Activity activity) {
        for (ActionBase action : new ArrayList<>(m_pending)) {
            if (getActivity() != activity) {
                return;
            }
            action.runOn(activity);
        }
    }

    /**
     * Drops every pending action and closes its dialog.
     */
    public void clearTasks() {
        for (ActionBase action : new ArrayList<>(m_pending)) {
            action.done();
        }
        m_pending.clear();
    }

    public void clearDialogs() {
        clearTasks();
    }

    public boolean hasPending() {
        return !m_pending.isEmpty();
    }

    @Override
    public void bindActivity(Activity activity) {
        super.bindActivity(activity);
        OrientationSetter orientation = orientationSetter();
        if (activity != null && orientation != null) {
            orientation.setOrientation(activity);
        }
        if (activity != null) {
            runOnUi(() -> {
                if (getActivity() == activity) {
                    runPending(activity);
                    if (m_progressGuard != null && m_progressGuard.isActive()) {
                        showProgressDialog(activity);
                    }
                }
            });
        }
    }

    @Override
    public void unbindActivity(Activity activity) {
        Activity old = getActivity();
        if (old != null && (activity == null || activity == old)) {
            // Dialogs belong to the activity's window; they are shown again on the next activity.
            for (ActionBase action : m_pending) {
                action.closeDialog();
            }
            closeProgressDialog();
            detachStates();
        }
        super.unbindActivity(activity);
    }

    // ---- messages ----

    /**
     * A short message on the bound activity (or the next one that binds).
     */
    public void showMessage(String message) {
        new MessageQueue().post(message);
    }

    public void showMessage(String message, boolean longDuration) {
        new MessageNotifier().showMessage(message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    public void showStatusMessage(String message) {
        showMessage(message);
    }

    public void showError(String message) {
        new ReloadFlag().showMessage(message);
    }

    public void handleError(String message) {
        showError(message);
    }

    /**
     * Opens url in a browser on the bound activity.
     */
    public void openUrl(String url) {
        openUrl(url, false, null);
    }

    /** Finds the link of the type and hands its URL, with params added to its query, to the callback (nothing when there is none). */
    public void requestLink(DepositDestination type, Map<String, String> params, LinksUtils.LinkCallback callback) {
        control.ServiceLocator.instance().requestLink(type, new VideoLinkCallback() {
            @Override
            public void onLinksResolved(Map<String, LinkEntry> links) {
                LinkEntry link = control.ServiceLocator.findLink(type, links);
                if (link == null || link.url() == null) {
                    logger().warn(".requestLink: no " + type.key() + " link");
                    return;
                }
                Uri.Builder url = Uri.parse(link.url()).buildUpon();
                if (params != null) {
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        url.appendQueryParameter(param.getKey(), param.getValue());
                    }
                }
                callback.onResult(url.build().toString());
            }

            @Override
            public void onLinksError(String reason) {
                logger().warn(".requestLink failed: " + reason);
            }
        });
    }

    public void openUrl(String url, boolean external, Runnable onDone) {
        ActivityState open = new ActivityState() {
            @Override
            public void applyTo(Activity a) {
                try {
                    a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (RuntimeException e) {
                    logger().err(".openUrl failed for " + url, e);
                }
                if (onDone != null) {
                    onDone.run();
                }
            }
        };
        open.start();
    }

    // ---- progress ----

    /**
     * Shows guard as a progress dialog while it is active; null shows a plain one.
     */
    public void showProgress(LoadingGuard guard) {
        synchronized (m_progressLock) {
            LoadingGuard g = guard != null ? guard : new LoadingGuard(true);
            m_progressGuard = g;
            g.m_owner = this;
            g.m_active = true;
            runOnActivity(() -> showProgressDialog(getActivity()));
        }
    }

    public void showProgress() {
        showProgress(null);
    }

    /** The guard becomes the current state; the screen shows progress while it is active (started, not finished). */
    public void showGuard(LoadingGuard guard) {
        setState(guard);
        applyLoadingGuard(guard);
    }

    /** The state becomes the current state. */
    public void showGuard(ActionBase state) {
        setState(state);
    }

    public void applyLoadingGuard(LoadingGuard guard) {
        synchronized (m_progressLock) {
            if (guard != null && guard.isActive()) {
                showProgress(guard);
            } else if (guard == null || guard == m_progressGuard) {
                // an ended guard hides only its own progress, not another guard's that shows meanwhile
                dismissProgress();
            }
        }
    }

    public void dismissProgress() {
        synchronized (m_progressLock) {
            if (m_progressGuard != null) {
                m_progressGuard.m_active = false;
            }
            m_progressGuard = null;
            runOnUi(this::closeProgressDialog);
        }
    }

    public void dismiss(LoadingGuard guard) {
        synchronized (m_progressLock) {
            if (guard != null && m_state == guard) {
                setState(null);
            }
            if (guard == null || guard == m_progressGuard) {
                dismissProgress();
            }
            if (guard != null) {
                guard.m_active = false;
            }
        }
    }

    public void dismiss(ActionBase state) {
        if (state != null) {
            if (m_state == state) {
                setState(null);
                state.m_armed = false;
            }
            state.done();
        }
        dismissProgress();
    }

    public void releaseLoading(LoadingGuard guard) {
        dismiss(guard);
    }

    public void releaseLoading(LoadState state) {
        dismiss(state);
    }

    public void resetLoading(LoadingGuard guard) {
        dismiss(guard);
    }

    public void resetLoading() {
        dismissProgress();
    }

    public void finish(LoadState state) {
        dismiss(state);
    }

    public boolean isProgressShown() {
        return m_progressGuard != null && m_progressGuard.isActive();
    }

    private void showProgressDialog(Activity activity) {
        // the guard is read once: an answer on the connection's thread may dismiss it meanwhile
        final LoadingGuard guard = m_progressGuard;
        if (activity == null || activity.isFinishing() || guard == null || !guard.isActive()) {
            return;
        }
        if (m_progressDialog == null || !m_progressDialog.isShowing()) {
            ProgressDialog dialog = new ProgressDialog(activity);
            dialog.setIndeterminate(true);
            m_progressDialog = dialog;
        }
        m_progressDialog.setCancelable(!guard.m_modal);
        m_progressDialog.setOnCancelListener(d -> guard.cancel());
        if (guard.m_message != null && m_progressDialog instanceof ProgressDialog) {
            ((ProgressDialog) m_progressDialog).setMessage(guard.m_message);
        }
        m_progressDialog.show();
    }

    private void closeProgressDialog() {
        if (m_progressDialog != null) {
            if (m_progressDialog.isShowing()) {
                m_progressDialog.dismiss();
            }
            m_progressDialog = null;
        }
    }

    @Override
    public void destroy() {
        clearTasks();
        dismissProgress();
        super.destroy();
    }

    /**
     * UI work that waits for the screen's activity. Arming it (start, reset, show ...) queues it;
     * it runs once on the bound activity: the hooks below, then the dialog that createDialog
     * returns, which stays until the action is done. Subclasses override the hooks they need.
     */
    public class ActionBase {
        private boolean m_armed;
        private boolean m_ran;
        private boolean m_deferred;
        private boolean m_cancelled;
        private int m_shownCount;
        protected String m_message;
        protected Dialog m_dialog;

        public ActionBase() {
        }

        /**
         * Queues the action for the bound activity, or the next one.
         */
        public final void arm() {
            m_armed = true;
            m_deferred = false;
            m_ran = false;
            m_cancelled = false;
            queue(this);
        }

        public void start() {
            arm();
        }

        public void reset() {
            onReset();
            arm();
        }

        public void schedule() {
            arm();
        }

        public void enter() {
            onEnter();
            arm();
        }

        public void show() {
            arm();
        }

        public void show(String message) {
            m_message = message;
            s_lastMessage = message;
            arm();
        }

        public void showMessage(String message) {
            show(message);
        }

        public void showState() {
            arm();
        }

        /**
         * The action has had its effect: it leaves the queue and closes its dialog.
         */
        public void done() {
            boolean wasArmed = m_armed;
            m_armed = false;
            unqueue(this);
            closeDialog();
            if (wasArmed) {
                onStop();
            }
        }

        public void markDone() {
            done();
        }

        public void complete() {
            done();
        }

        public void finish() {
            done();
        }

        public void clear() {
            done();
        }

        public void cancel() {
            m_cancelled = true;
            done();
            onCancel();
        }

        public boolean isActive() {
            return m_armed;
        }

        public boolean isShown() {
            return m_armed && m_dialog != null && m_dialog.isShowing();
        }

        public boolean isPending() {
            return m_armed && !m_ran;
        }

        public boolean isCancelled() {
            return m_cancelled;
        }

        /**
         * True when the dialog is shown again on a new activity.
         */
        public boolean isReopened() {
            return m_shownCount > 1;
        }

        public String getMessage() {
            return m_message;
        }

        public Dialog dialog() {
            return m_dialog;
        }

        public ActionHelper owner() {
            return ActionHelper.this;
        }

        final void runOn(Activity activity) {
            if (!m_armed) {
                return;
            }
            if (!m_ran) {
                if (shouldSkip()) {
                    if (!m_deferred) {
                        m_deferred = true;
                        UI.post(() -> {
                            if (getActivity() == activity) {
                                runOn(activity);
                            }
                        });
                    }
                    return;
                }
                m_ran = true;
                if (!onStart()) {
                    done();
                    return;
                }
                onBind();
                onShow();
                onActivated();
                applyTo(activity);
                onActivityReady(activity);
                onActivity(activity);
                execute(activity);
                execute();
                showImpl(activity);
            }
            if (m_armed && (m_dialog == null || !m_dialog.isShowing())) {
                Dialog dialog = createDialog(activity);
                if (dialog == null && m_message != null) {
                    dialog = createMessageDialog(activity, m_message, this::onConfirm);
                }
                if (dialog != null) {
                    m_dialog = dialog;
                    dialog.setOnDismissListener(d -> {
                        if (m_dialog == d) {
                            m_dialog = null;
                            if (getActivity() == activity && !activity.isChangingConfigurations()) {
                                done();
                            }
                        }
                    });
                    dialog.show();
                    m_shownCount++;
                    onDialogShown(activity);
                    return;
                }
            }
            if (m_armed && m_dialog == null && isOneShot()) {
                if (this instanceof BoundState && isReady()) {
                    m_ran = false;
                    return;
                }
                m_armed = false;
                unqueue(this);
            }
        }

        final void closeDialog() {
            Dialog d = m_dialog;
            m_dialog = null;
            if (d != null && d.isShowing()) {
                d.dismiss();
            }
        }

        /**
         * Without a dialog the action runs once per arming.
         */
        public boolean isOneShot() {
            return true;
        }

        /** True passes this run by: the action stays armed and runs on a later pass (one is posted). */
        public boolean shouldSkip() {
            return false;
        }

        public boolean isReady() {
            return m_ran;
        }

        /**
         * False stops the action before its hooks run.
         */
        public boolean onStart() {
            return true;
        }

        public void onEnter() {
        }

        /** The state was left (another became the screen's state). */
        public void onExit() {
        }

        public void onReset() {
        }

        /** The state shows again on a fragment bound while it is the current one. */
        public boolean isAlwaysVisible() {
            return false;
        }

        public void onBind() {
        }

        public void onUnbind() {
        }

        public void onShow() {
        }

        public void onStop() {
        }

        public void onLoading() {
        }

        public void onActivated() {
        }

        public void applyTo(Activity activity) {
        }

        public void onActivityReady(Activity activity) {
        }

        public void onActivity(Activity activity) {
        }

        public void execute(Activity activity) {
        }

        public void execute() {
        }

        public void showImpl(Activity activity) {
        }

        public void onDialogShown(Activity activity) {
        }

        public void cleanup() {
        }

        public Dialog createDialog(Activity activity) {
            return null;
        }

        public Dialog createMessageDialog(Activity activity, String message, Runnable onOk) {
            return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (d, w) -> onOk.run())
                .create();
        }

        public void onConfirm() {
        }

        public void onCancel() {
        }

        public void onSuccess() {
        }

        public void onFailure() {
        }
    }

    /**
     * Runs on the activity: applyTo, onActivityReady or onActivity.
     */
    public class ActivityState extends ActionBase {
        public ActivityState() {
        }
    }

    /**
     * Runs on the activity through execute(Activity).
     */
    public class ActivityAction extends ActionBase {
        public ActivityAction() {
        }
    }

    /**
     * A state bound to the screen: onBind and execute run when it is started and an activity is
     * there; with activeOnly it is skipped while the subscription is not active.
     */
    public class BoundState extends ActionBase {
        public final boolean m_activeOnly;

        public BoundState(boolean activeOnly) {
            m_activeOnly = activeOnly;
        }

        @Override
        public boolean shouldSkip() {
            return m_activeOnly && !ActionHelper.this.isActive();
        }

        /** True after a run on an activity that was not the one the state needs: it runs again on the next one bound. */
        @Override
        public boolean isReady() {
            return false;
        }
    }

    /**
     * Runs when the subscription activates.
     */
    public class ActivationGuard extends BoundState {
        public ActivationGuard() {
            super(false);
        }
    }

    /**
     * A loading state of the screen: onShow when it shows, onStop when it ends.
     */
    public class LoadState extends ActionBase {
        public LoadState() {
        }

        @Override
        public boolean isOneShot() {
            return false;
        }

        @Override
        public void show() {
            setState(this);
            onLoading();
            super.show();
        }

        /** Entered, the load state is the screen's state (the one before it is left). */
        @Override
        public void enter() {
            setState(this);
            super.enter();
        }
    }

    public class LoadableState extends LoadState {
        public LoadableState() {
        }
    }

    /**
     * Runnables queued until the activity is there; they run in order.
     */
    public class DeferredRunnable extends ActionBase {
        private final List<Runnable> m_runnables = new ArrayList<>();
        public final boolean m_onUiThread;

        public DeferredRunnable(boolean onUiThread) {
            m_onUiThread = onUiThread;
        }

        public void enqueue(Runnable runnable) {
            synchronized (m_runnables) {
                m_runnables.add(runnable);
            }
        }

        /** A reset drops the runnables that wait (QueryContractSubscription.cancelPending; a record's wait replaces the last one's timeout). */
        @Override
        public void onReset() {
            synchronized (m_runnables) {
                m_runnables.clear();
            }
        }

        @Override
        public void execute() {
            List<Runnable> list;
            synchronized (m_runnables) {
                list = new ArrayList<>(m_runnables);
                m_runnables.clear();
            }
            for (Runnable r : list) {
                r.run();
            }
        }
    }

    /**
     * A dialog that createDialog(Activity) builds.
     */
    public class DialogHandler extends ActionBase {
        public DialogHandler() {
        }
    }

    public class DialogState extends DialogHandler {
        public DialogState() {
        }

        /** Whether updateState shows the dialog now (a dialog state with something to show). */
        public boolean shouldShowDialog() {
            return true;
        }

        /** The id of the dialog this state shows; -1 when it has no numbered dialog. */
        public int dialogId() {
            return -1;
        }

        /** This state becomes the screen's state again (the progress before it is left). */
        public void restoreState() {
            setState(this);
        }
    }

    /**
     * A message dialog with up to three buttons given as string ids; Integer.MAX_VALUE means no
     * such button.
     */
    public class DialogController extends ActionBase {
        public final int m_positive;
        public final int m_negative;
        public final int m_alternate;

        public DialogController(int positive, int negative, int alternate) {
            m_positive = positive;
            m_negative = negative;
            m_alternate = alternate;
        }

        @Override
        public Dialog createDialog(Activity activity) {
            return createDialog(activity, m_message, m_positive, m_negative, m_alternate, this::onConfirm, this::onCancel, this::onAlternate);
        }

        /** The dialog with text and the buttons (string ids, or Integer.MAX_VALUE for none). */
        public TextDialog createDialog(Activity activity, String text, int positive, int negative, int alternate, Runnable onPositive, Runnable onNegative, Runnable onAlternate) {
            TextDialog dialog = new TextDialog(activity, null, text, positive, negative, alternate, onPositive, onNegative, onAlternate);
            dialog.setOnCancelListener(d -> onNegative.run());
            return dialog;
        }

        public void onAlternate() {
        }
    }

    /**
     * Asks the user to confirm: onConfirmed, onCancelled, or onDiscarded when the dialog goes
     * without an answer.
     */
    public class ConfirmAction extends DialogController {
        private boolean m_answered;

        public ConfirmAction(int positive, int negative, int alternate) {
            super(positive, negative, alternate);
        }

        @Override
        public void onShow() {
            m_answered = false;
        }

        @Override
        public void onConfirm() {
            m_answered = true;
            onConfirmed();
        }

        @Override
        public void onCancel() {
            m_answered = true;
            onCancelled();
        }

        @Override
        public void onStop() {
            if (!m_answered) {
                onDiscarded();
            }
        }

        public void onConfirmed() {
        }

        public void onCancelled() {
        }

        public void onDiscarded() {
        }
    }

    /**
     * An error or reload message shown as a dialog until dismissed.
     */
    public class ReloadFlag extends ActionBase {
        private Runnable m_action;

        public ReloadFlag() {
        }

        @Override
        public void showMessage(String message) {
            showMessageWithAction(message, null);
        }

        /** Shows message; its OK button runs action (null: it only closes). */
        public void showMessageWithAction(String message, Runnable action) {
            m_action = action;
            show(message);
        }

        @Override
        public void onConfirm() {
            Runnable action = m_action;
            if (action != null) {
                action.run();
            }
        }
    }

    /**
     * Messages shown as toasts on the activity, in order.
     */
    public class MessageQueue extends ActionBase {
        private final List<String> m_messages = new ArrayList<>();

        public MessageQueue() {
        }

        public void post(String message) {
            add(message);
        }

        public void add(String message) {
            synchronized (m_messages) {
                m_messages.add(message);
            }
            arm();
        }

        @Override
        public void onActivity(Activity activity) {
            List<String> list;
            synchronized (m_messages) {
                list = new ArrayList<>(m_messages);
                m_messages.clear();
            }
            for (String m : list) {
                Toast.makeText(activity, m, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * One message shown as a toast for the given duration.
     */
    public class MessageNotifier extends ActionBase {
        private int m_duration = Toast.LENGTH_SHORT;

        public MessageNotifier() {
        }

        public void showMessage(String message, int duration) {
            m_duration = duration;
            m_text = message;
            arm();
        }

        private String m_text;

        @Override
        public void onActivity(Activity activity) {
            if (m_text != null) {
                Toast.makeText(activity, m_text, m_duration).show();
            }
        }
    }

    /**
     * The screen's refresh, run on the activity.
     */
    public class RefreshTrigger extends ActionBase {
        public RefreshTrigger() {
        }

        public void fire() {
            arm();
        }

        @Override
        public void execute() {
            refresh();
        }
    }

    /**
     * A flag that something waits: set, then cleared when it arrives.
     */
    public class PendingState extends ActionBase {
        private boolean m_set;

        public PendingState() {
        }

        public void set() {
            m_set = true;
        }

        @Override
        public void clear() {
            m_set = false;
            super.clear();
        }

        public boolean isSet() {
            return m_set;
        }
    }

    /**
     * The screen's progress while shown.
     */
    public class ProgressState extends ActionBase {
        private final LoadingGuard m_guard = new LoadingGuard(false);

        public ProgressState() {
        }

        @Override
        public void show() {
            showProgress(m_guard);
        }

        @Override
        public void done() {
            dismiss(m_guard);
            super.done();
        }

        @Override
        public boolean isShown() {
            return m_guard.isActive();
        }
    }

    /**
     * A progress guard for a request the user can cancel.
     */
    public class RequestGuard extends ProgressState {
        public RequestGuard() {
        }
    }

    /**
     * Whether the subscription state changed since the last reset.
     */
    public class Tracker extends ActionBase {
        private boolean m_changed;

        public Tracker() {
        }

        public void markChanged() {
            m_changed = true;
        }

        public boolean isChanged() {
            return m_changed;
        }

        @Override
        public void reset() {
            m_changed = false;
        }
    }

    public class ChangeTracker extends Tracker {
        public ChangeTracker() {
        }
    }

    /**
     * A slot for a handler that runs on the activity when started.
     */
    public class ActionSlot extends ActionBase {
        public ActionSlot() {
        }
    }

    /**
     * Data of the screen, loaded while the activity shows.
     */
    public class DataHelper extends ActionBase {
        public DataHelper() {
        }
    }

    /**
     * A progress indicator of a request: start shows it, finish or reset hides it. The owner
     * that shows it (showProgress) displays it on its activity.
     */
    public static class LoadingGuard {
        final boolean m_modal;
        final Runnable m_onCancel;
        ActionHelper m_owner;
        boolean m_active;
        String m_message;

        public LoadingGuard(boolean modal) {
            this(modal, null);
        }

        public LoadingGuard(boolean modal, Runnable onCancel) {
            m_modal = modal;
            m_onCancel = onCancel;
        }

        public void start() {
            m_active = true;
            if (m_owner != null) {
                m_owner.showProgress(this);
            }
        }

        public void show() {
            start();
        }

        public void finish() {
            m_active = false;
            if (m_owner != null) {
                m_owner.dismiss(this);
            }
        }

        public void reset() {
            finish();
        }

        public void cancel() {
            finish();
            if (m_onCancel != null) {
                m_onCancel.run();
            }
        }

        public boolean isActive() {
            return m_active;
        }

        public void setMessage(String message) {
            m_message = message;
        }

        public String getMessage() {
            return m_message;
        }
    }

    /**
     * Options of a dialog that opens another screen (for example contract details).
     */
    public static class DialogOptions {
        public boolean cancelable = true;
        public String title;

        public DialogOptions() {
        }
    }

    /**
     * Details of the screen to open from a search.
     */
    public static class DetailsCallback extends DialogOptions {
        public DetailsCallback() {
        }
    }

    public static class OpenParams extends DialogOptions {
        public OpenParams() {
        }
    }
}

package atws.shared.activity.base;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import app.attrs.SubscriptionManager;

import atws.activity.base.ActivityCallbacks;
import atws.activity.base.IntentCounterSource;

import common.ILogger;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import utils.Logger;

/**
 * The data side of a screen. It outlives its activity and fragment: the screen binds to it when it
 * shows and unbinds when it goes, while SubscriptionManager keeps it under its key. Subscribing
 * starts the data (onSubscribe), unsubscribing stops it (onUnsubscribe).
 */
public class BaseSubscription {

    /**
     * The value a screen with nothing to subscribe to hands back; it is never registered.
     */
    public static final BaseSubscription NULL_SUBSCRIPTION = new BaseSubscription(new SubscriptionKey("NULL_SUBSCRIPTION"));
    public static final BaseSubscription NO_SUBSCRIPTION = NULL_SUBSCRIPTION;
    public static final BaseSubscription EMPTY_SUBSCRIPTION = NULL_SUBSCRIPTION;
    public static final BaseSubscription EMPTY = NULL_SUBSCRIPTION;
    public static final BaseSubscription NONE = NULL_SUBSCRIPTION;
    public static final BaseSubscription DEFAULT = NULL_SUBSCRIPTION;
    public static final BaseSubscription DEFAULT_SUBSCRIPTION = NULL_SUBSCRIPTION;
    public static final BaseSubscription t = NULL_SUBSCRIPTION;

    /**
     * Marks a removed entry in SubscriptionManager's map.
     */
    public static final BaseSubscription PLACEHOLDER = new BaseSubscription(new SubscriptionKey("PLACEHOLDER"));

    /**
     * One post-trade screen at a time, whatever opened it.
     */
    public static final SubscriptionKey POST_TRADE_KEY = new SubscriptionKey("PostTradeExperience");

    private final SubscriptionKey m_key;
    private final ILogger m_logger;
    private Activity m_activity;
    private Activity m_binding;
    private ActivityCallbacks m_fragment;
    private Object m_source;
    private boolean m_activityCreated;
    private boolean m_fragmentSeen;
    private boolean m_subscribed;
    private boolean m_active = true;
    private boolean m_visible;
    private boolean m_destroyed;
    private boolean m_saved;
    private boolean m_released;

    private final List<BaseSubscription> m_children = new java.util.concurrent.CopyOnWriteArrayList<>();

    public BaseSubscription(SubscriptionKey key) {
        this(key, false);
    }

    /**
     * @param register true to register in SubscriptionManager at once
     */
    public BaseSubscription(SubscriptionKey key, boolean register) {
        m_key = key != null ? key : SubscriptionKey.NONE;
        m_logger = taggedLogger(loggerName());
        if (register) {
            SubscriptionManager.addSubscription(this);
        }
    }

    /**
     * A subscription of the activity's screen: keyed by its class under the activity's key, and
     * bound to the activity at once.
     */
    public BaseSubscription(Activity activity) {
        this(createKey(activity));
        if (activity != null) {
            bindActivity(activity);
        }
    }

    /** The activity's own key (per launch for an IntentCounterSource), else one per class. */
    public static SubscriptionKey createKey(Activity activity) {
        if (activity instanceof IntentCounterSource) {
            return ((IntentCounterSource) activity).getSubscriptionStatus();
        }
        return new SubscriptionKey(activity != null ? activity.getClass().getName() : "");
    }

    /**
     * True for null, the shared no-subscription values and destroyed subscriptions.
     */
    public static boolean isInvalid(BaseSubscription subscription) {
        return subscription == null || subscription == NULL_SUBSCRIPTION || subscription == PLACEHOLDER || subscription.isDestroyed();
    }

    /**
     * A logger that puts tag in front of its messages.
     */
    public static ILogger taggedLogger(String tag) {
        return new ILogger() {
            @Override
            public void logFlagged(String text, boolean traceLog) {
                Logger.log(tag + " " + text, traceLog);
            }

            @Override
            public void error(String text) {
                Logger.err(tag + " " + text);
            }

            @Override
            public void warning(String text) {
                Logger.warning(tag + " " + text);
            }
        };
    }

    public String loggerName() {
        return getLogName();
    }

    /** The subscription's name in the log (its own name unless it says otherwise). */
    public String getLogName() {
        return getSubscriptionName();
    }

    /** The subscription's own name: its tag unless it says otherwise. */
    public String getSubscriptionName() {
        return getTag();
    }

    /** The subscription's tag (what subclasses name themselves in the log); the class name by default. */
    public String getTag() {
        return getLogTag();
    }

    public String getLogTag() {
        return getClass().getSimpleName();
    }

    public final ILogger logger() {
        return m_logger;
    }

    public final ILogger getLogger() {
        return m_logger;
    }

    public final SubscriptionKey getKey() {
        return m_key;
    }

    public final SubscriptionKey subscriptionKey() {
        return m_key;
    }

    // ---- data ----

    public void subscribe() {
        if (!m_subscribed) {
            m_subscribed = true;
            logger().log(".subscribe " + m_key, true);
            onSubscribe();
            for (BaseSubscription child : m_children) {
                child.subscribe();
            }
        }
    }

    public void unsubscribe() {
        if (m_subscribed) {
            m_subscribed = false;
            logger().log(".unsubscribe " + m_key, true);
            onUnsubscribe();
            for (BaseSubscription child : m_children) {
                child.unsubscribe();
            }
        }
    }

    /** The subscriptions of the screen's parts (tabs): they run while this one runs. */
    public List<BaseSubscription> getChildSubscriptions() {
        return m_children;
    }

    public void addChildSubscription(BaseSubscription child) {
        if (child != null && !m_children.contains(child)) {
            m_children.add(child);
            if (m_subscribed) {
                child.subscribe();
            }
        }
    }

    /** addChildSubscription under the contract details' name. */
    public void addChild(BaseSubscription child) {
        addChildSubscription(child);
    }

    /** The child subscriptions' names in the close-currencies sheet. */
    public List<BaseSubscription> getSubscriptions() {
        return getChildSubscriptions();
    }

    public void addSubscription(BaseSubscription child) {
        addChildSubscription(child);
    }

    /** The child subscription kept under the key (a part that comes back reuses it), or null. */
    public BaseSubscription findSubscription(SubscriptionKey key) {
        for (BaseSubscription child : m_children) {
            if (child.getKey().equals(key)) {
                return child;
            }
        }
        return null;
    }

    /** The part no longer runs with this subscription (its owner has stopped it). */
    public void removeChild(BaseSubscription child) {
        m_children.remove(child);
    }

    /**
     * Stops the data of a subscribed subscription; with destroy the subscription is also dropped from
     * SubscriptionManager.
     */
    public void unsubscribe(boolean destroy) {
        if (isSubscribed()) {
            unsubscribe();
        }
        if (destroy) {
            destroy();
        }
    }

    public void onSubscribe() {
    }

    public void onUnsubscribe() {
    }

    public boolean isSubscribed() {
        return m_subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        m_subscribed = subscribed;
    }

    /**
     * Restarts the data: a subscribed subscription unsubscribes and subscribes again.
     */
    public void resubscribe() {
        if (m_subscribed) {
            unsubscribe();
        }
        subscribe();
    }

    public void refresh() {
        resubscribe();
    }

    /**
     * Active subscriptions run their data; an inactive one is stopped until it is activated again.
     */
    public void setActive(boolean active) {
        boolean changed = m_active != active;
        m_active = active;
        if (active) {
            if (!m_subscribed && (m_activity != null || m_fragment != null)) {
                subscribe();
            }
        } else {
            unsubscribe();
        }
        if (changed) {
            onActiveChanged(active);
        }
    }

    /** The subscription was activated or deactivated (setActive). */
    public void onActiveChanged(boolean active) {
    }

    public boolean isActive() {
        return m_active;
    }

    public void destroy() {
        unsubscribe();
        m_destroyed = true;
        if (this != NULL_SUBSCRIPTION && this != PLACEHOLDER) {
            SubscriptionManager.removeSubscription(this);
        }
    }

    /**
     * Ends the subscription for good (it unsubscribes and leaves the registry); clearAll says whether
     * the subscriptions of the whole session go with it (see onSubscriptionClosed).
     */
    public void close(boolean clearAll) {
        destroy();
        onSubscriptionClosed(clearAll);
    }

    /** Called when the subscription was closed. */
    public void onSubscriptionClosed(boolean clearAll) {
    }

    public boolean isDestroyed() {
        return m_destroyed;
    }

    public boolean isSaved() {
        return m_saved;
    }

    public void setSaved(boolean saved) {
        m_saved = saved;
    }

    public boolean isReleased() {
        return m_released;
    }

    /** Its host let it go: a released subscription is destroyed, not kept for a fragment that comes back. */
    public void setReleased(boolean released) {
        m_released = released;
        if (released && !m_destroyed) {
            destroy();
        }
    }

    public SurvivalLevel survivalLevel() {
        return SurvivalLevel.NORMAL;
    }

    public SurvivalLevel getSurvivalLevel() {
        return survivalLevel();
    }

    public ProcessPriority getProcessPriority() {
        return m_key.getProcessPriority();
    }

    public Object getSource() {
        return m_source;
    }

    public void setSource(Object source) {
        m_source = source;
    }

    public void setParent(SubscriptionKey parent) {
        m_key.setParent(parent);
    }

    // ---- activity ----

    /**
     * The screen's activity shows: the subscription binds to it, and starts its data when active.
     * A hook that binds the same activity again while it is being bound (the legacy details'
     * attachActivity) finds it bound.
     */
    public void bindActivity(Activity activity) {
        if (activity == null || activity == m_binding) {
            return;
        }
        m_binding = activity;
        m_activity = activity;
        if (!m_activityCreated) {
            m_activityCreated = true;
            onActivityCreated(activity);
            initActivity(activity);
            onActivityAttachedFirst(activity);
        } else {
            reattachActivity(activity);
        }
        onActivityAttached(activity);
        attachActivity(activity);
        attach(activity);
        attachToActivity(activity);
        createController(activity);
        onAttach(activity);
        onActivityBound(activity);
        onBind(activity);
        resumeActivity(activity);
        onActivityResumed(activity);
        onActivityResume(activity);
        if (m_active && !m_subscribed) {
            subscribe();
        }
        m_binding = null;
    }

    /** A screen that the subscription serves besides its own (a screen it opened) binds to it: as bindActivity. */
    public void subscribeActivity(Activity activity) {
        bindActivity(activity);
    }

    /**
     * Null unbinds whatever activity is bound.
     */
    public void unbindActivity(Activity activity) {
        if (m_activity != null && (activity == null || activity == m_activity)) {
            Activity old = m_activity;
            m_activity = null;
            onActivityPause(old);
            onActivityDetached(old);
            detachActivity(old);
            detach(old);
            onDetach(old);
            handleDetach(old);
            onActivityUnbound(old);
        }
    }

    public void setActivity(Activity activity) {
        if (activity == null) {
            unbindActivity(null);
        } else {
            bindActivity(activity);
        }
    }

    /**
     * The activity starts: the data runs even before the activity binds in its onResume.
     */
    public void startUpdates(Activity activity) {
        onStart();
        if (m_active && !m_subscribed) {
            subscribe();
        }
    }

    /**
     * The activity pauses: the subscription is hidden; SubscriptionManager's timer unsubscribes it
     * later unless the screen shows again.
     */
    public void stopUpdates(Activity activity) {
        setVisible(false);
        onStop();
    }

    // Activity hooks; a screen overrides the ones it needs. First bind: onActivityCreated,
    // initActivity, onActivityAttachedFirst; later binds: reattachActivity; every bind: the
    // attach hooks from onActivityAttached to onActivityResume. Unbind: onActivityPause to
    // onActivityUnbound.
    public void onActivityCreated(Activity activity) {
    }

    public void initActivity(Activity activity) {
    }

    public void onActivityAttachedFirst(Activity activity) {
    }

    public void reattachActivity(Activity activity) {
    }

    public void onActivityAttached(Activity activity) {
    }

    public void attachActivity(Activity activity) {
    }

    public void attach(Activity activity) {
    }

    public void attachToActivity(Activity activity) {
    }

    public void createController(Activity activity) {
    }

    public void onAttach(Activity activity) {
    }

    public void onActivityBound(Activity activity) {
    }

    public void onBind(Activity activity) {
    }

    public void resumeActivity(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityResume(Activity activity) {
    }

    public void onActivityPause(Activity activity) {
    }

    public void onActivityDetached(Activity activity) {
    }

    public void detachActivity(Activity activity) {
    }

    public void detach(Activity activity) {
    }

    public void onDetach(Activity activity) {
    }

    public void handleDetach(Activity activity) {
    }

    public void onActivityUnbound(Activity activity) {
    }

    /** The bound activity, else the activity of the bound fragment: a page's actions and dialogs run there. */
    public Activity getActivity() {
        ActivityCallbacks fragment = m_activity == null ? getFragment() : null;
        return fragment != null && fragment.getHostFragment() != null ? fragment.getHostFragment().getActivity() : m_activity;
    }

    public final Activity activity() {
        return m_activity;
    }

    public boolean hasActivity() {
        return m_activity != null;
    }

    // ---- fragment ----

    public void attachFragment(ActivityCallbacks fragment) {
        if (fragment == null) {
            return;
        }
        if (m_fragment != null && m_fragment != fragment) {
            detachFragment(m_fragment);
        }
        boolean first = !m_fragmentSeen;
        m_fragmentSeen = true;
        m_fragment = fragment;
        if (first) {
            initFragment(fragment);
        } else {
            reattachFragment(fragment);
        }
        onFragmentAttached(fragment);
        bindFragment(fragment);
        bind(fragment);
        onBind(fragment);
        onActivityChanged(fragment);
        onScreenAttached(fragment);
        tapImpl(fragment);
        if (m_active && !m_subscribed) {
            subscribe();
        }
    }

    public void detachFragment(ActivityCallbacks fragment) {
        if (m_fragment != null && (fragment == null || fragment == m_fragment)) {
            ActivityCallbacks old = m_fragment;
            m_fragment = null;
            untapImpl(old);
            unbind(old);
            onFragmentDetached(old);
            onFragmentUnbound(old);
            onUnbind(old);
            onDetach(old);
        }
    }

    /** The fragment stops listening to this subscription (it is detached from it). */
    public void removeListener(ActivityCallbacks fragment) {
        detachFragment(fragment);
    }

    /** The fragment's page is taken off the screen: the subscription's data stops. */
    public void unsubscribe(ActivityCallbacks fragment) {
        unsubscribe(false);
    }

    /**
     * The fragment is destroyed: it is detached, and a subscription of a removed fragment, or of a
     * child of a removed one (not one that is only recreated), is destroyed with it.
     */
    public void releaseFragment(ActivityCallbacks fragment) {
        detachFragment(fragment);
        onDispose(fragment);
        onScreenClosed(fragment);
        Fragment f = fragment != null ? fragment.getHostFragment() : null;
        Activity a = f != null ? f.getActivity() : null;
        boolean recreated = a != null && a.isChangingConfigurations();
        boolean removing = false;
        for (Fragment p = f; p != null; p = p.getParentFragment()) {
            removing |= p.isRemoving();
        }
        if (f != null && !recreated && (removing || a == null || a.isFinishing())) {
            cleanup(fragment);
            cleanup();
            destroy();
        }
    }

    /**
     * The fragment saves its state; the subscription is kept for the fragment that comes back.
     */
    public void pauseFragment(ActivityCallbacks fragment) {
        m_saved = true;
        onFragmentPaused(fragment);
    }

    // Fragment hooks. Attach: initFragment (first) or reattachFragment, then onFragmentAttached to
    // tapImpl; detach: untapImpl to onDetach; release: onDispose, onScreenClosed; shown:
    // onFragmentResumed, onShowFragment, onScreenShown; hidden: onHideFragment.
    public void initFragment(ActivityCallbacks fragment) {
    }

    public void reattachFragment(ActivityCallbacks fragment) {
    }

    public void onFragmentAttached(ActivityCallbacks fragment) {
    }

    public void bindFragment(ActivityCallbacks fragment) {
    }

    /** The fragment is bound; pairs with unbind(fragment) on detach. */
    public void bind(ActivityCallbacks fragment) {
    }

    public void unbind(ActivityCallbacks fragment) {
    }

    /** The fragment goes for good, before the subscription is cleaned up and destroyed. */
    public void cleanup(ActivityCallbacks fragment) {
    }

    public void onBind(ActivityCallbacks fragment) {
    }

    public void onActivityChanged(ActivityCallbacks fragment) {
    }

    public void onScreenAttached(ActivityCallbacks fragment) {
    }

    public void tapImpl(ActivityCallbacks fragment) {
    }

    public void untapImpl(ActivityCallbacks fragment) {
    }

    public void onFragmentDetached(ActivityCallbacks fragment) {
    }

    public void onFragmentUnbound(ActivityCallbacks fragment) {
    }

    public void onUnbind(ActivityCallbacks fragment) {
    }

    public void onDetach(ActivityCallbacks fragment) {
    }

    public void onDispose(ActivityCallbacks fragment) {
    }

    public void onScreenClosed(ActivityCallbacks fragment) {
    }

    public void onScreenShown(ActivityCallbacks fragment) {
    }

    public void onShowFragment(ActivityCallbacks fragment) {
    }

    public void onHideFragment(ActivityCallbacks fragment) {
    }

    public void onFragmentResumed(ActivityCallbacks fragment) {
    }


    public void onFragmentPaused(ActivityCallbacks fragment) {
    }

    public ActivityCallbacks fragmentProxy() {
        return m_fragment;
    }

    public ActivityCallbacks getFragment() {
        return m_fragment;
    }

    /** The bound fragment itself, or null. */
    public Fragment fragment() {
        return m_fragment != null ? m_fragment.fragment() : null;
    }

    public ActivityCallbacks getAttachedFragment() {
        return m_fragment;
    }

    public boolean isAttached() {
        return m_fragment != null || m_activity != null;
    }

    // ---- visibility ----

    public void setVisible(boolean visible) {
        if (m_visible != visible) {
            m_visible = visible;
            ActivityCallbacks f = m_fragment;
            if (visible) {
                onShow();
                onResume();
                if (f != null) {
                    onFragmentResumed(f);
                    onShowFragment(f);
                    onScreenShown(f);
                }
            } else {
                if (f != null) {
                    onHideFragment(f);
                }
                onPause();
                onHide();
            }
        }
    }

    public boolean isVisible() {
        return m_visible;
    }

    public void hide() {
        setVisible(false);
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * The activity starts (onStart) or stops (onStop).
     */
    public void onStart() {
    }

    public void onStop() {
    }

    /**
     * Runs when the screen's fragment goes away for good.
     */
    public void cleanup() {
    }

    /**
     * Lets go of the screen: the activity and the fragment are unbound, the data keeps running.
     */
    public void unbind() {
        Activity activity = getActivity();
        if (activity != null) {
            unbindActivity(activity);
        }
        // the fragment held, never null: an override may take only a fragment (the book section's does)
        if (m_fragment != null) {
            detachFragment(m_fragment);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + m_key + (m_subscribed ? ",subscribed" : "") + (m_activity != null ? ",activity" : "")
            + (m_fragment != null ? ",fragment" : "") + (m_destroyed ? ",destroyed" : "") + "]";
    }

    /** Tells the user, on the screen that asked, that a contract was refused (contract.ContractCheck). */
    public class ContractCheckCallback implements contract.ContractCheck.Callback {
        @Override
        public void onContractCheckFailed(Activity activity, String message) {
            logger().warning("contract check failed: " + message);
            android.widget.Toast.makeText(activity, message, android.widget.Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Names a subscription: the screen's class name and its launch counter. Two keys are equal when
     * both are; the parent (the key of the screen that holds this one), the group and the process
     * priority don't count.
     */
    public static class SubscriptionKey {

        /**
         * Never registered.
         */
        public static final SubscriptionKey NONE = new SubscriptionKey("NONE");
        public static final SubscriptionKey DEFAULT = new SubscriptionKey("DEFAULT");

        private final String m_name;
        private final int m_id;
        private SubscriptionKey m_parent;
        private final ProcessPriority m_processPriority;

        public SubscriptionKey(String name) {
            this(name, null, Integer.MAX_VALUE, ProcessPriority.NORMAL);
        }

        public SubscriptionKey(String name, int id) {
            this(name, null, id, ProcessPriority.NORMAL);
        }

        public SubscriptionKey(String name, String qualifier) {
            this(name + ":" + qualifier);
        }

        public SubscriptionKey(String name, SubscriptionKey parent) {
            this(name, parent, Integer.MAX_VALUE, ProcessPriority.NORMAL);
        }

        public SubscriptionKey(String name, SubscriptionKey parent, int id) {
            this(name, parent, id, ProcessPriority.NORMAL);
        }

        public SubscriptionKey(String name, SubscriptionKey parent, int id, ProcessPriority processPriority) {
            m_name = name;
            m_parent = parent;
            m_id = id;
            m_processPriority = processPriority != null ? processPriority : ProcessPriority.NORMAL;
        }

        public SubscriptionKey(SubscriptionKey key) {
            this(key.m_name, key.m_parent, key.m_id, key.m_processPriority);
        }

        public String getName() {
            return m_name;
        }

        public int getId() {
            return m_id;
        }

        public SubscriptionKey getParent() {
            return m_parent;
        }

        public void setParent(SubscriptionKey parent) {
            m_parent = parent;
        }

        public SubscriptionKey withParent(SubscriptionKey parent) {
            m_parent = parent;
            return this;
        }

        /** The same key (name, id and priority) under another parent. */
        public SubscriptionKey derive(SubscriptionKey parent) {
            return new SubscriptionKey(m_name, parent, m_id, m_processPriority);
        }

        /**
         * The launch counter: a screen launched later has a higher priority.
         */
        public int getPriority() {
            return m_id;
        }

        /**
         * Keys of one screen class form a group.
         */
        public String getGroup() {
            return m_name;
        }

        public ProcessPriority getProcessPriority() {
            return m_processPriority;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof SubscriptionKey)) {
                return false;
            }
            SubscriptionKey other = (SubscriptionKey) o;
            return m_id == other.m_id && Objects.equals(m_name, other.m_name);
        }

        @Override
        public int hashCode() {
            return Objects.hash(m_name, m_id);
        }

        @Override
        public String toString() {
            return m_name + (m_id != Integer.MAX_VALUE ? "#" + m_id : "") + (m_parent != null ? "<" + m_parent.m_name : "");
        }
    }

    /**
     * How much a subscription survives of the cleanup that SubscriptionManager runs when another
     * screen comes to the top.
     */
    public enum SurvivalLevel {
        /** Hidden, unbound, unsubscribed and dropped like any screen. */
        NORMAL(true, true, true, true),
        /** Kept registered across screens; unsubscribed only when everything is (on disconnect). */
        UNSUBSCRIBE_ON_DISCONNECT(true, true, true, false),
        /** Kept for the life of the process, bound and running. */
        KEEP_FOREVER(true, false, false, false);

        private final boolean m_resubscribe;
        private final boolean m_hide;
        private final boolean m_bind;
        private final boolean m_cleanup;

        SurvivalLevel(boolean resubscribe, boolean hide, boolean bind, boolean cleanup) {
            m_resubscribe = resubscribe;
            m_hide = hide;
            m_bind = bind;
            m_cleanup = cleanup;
        }

        public boolean allowToResubscribe() {
            return m_resubscribe;
        }

        public boolean allowToHide() {
            return m_hide;
        }

        public boolean allowToBind() {
            return m_bind;
        }

        public boolean allowToCleanup() {
            return m_cleanup;
        }
    }

    /**
     * The order in which subscriptions are processed: SUBCRIBE_FIRST_UNSUBSCRIBE_LAST ones are
     * unsubscribed after all others.
     */
    public enum ProcessPriority {
        NORMAL,
        SUBCRIBE_FIRST_UNSUBSCRIBE_LAST;

        public static final Comparator<BaseSubscription> unSubscribePriorityComparator =
            Comparator.comparingInt(s -> s.getProcessPriority().ordinal());

        public static final Comparator<BaseSubscription> subscribePriorityComparator =
            unSubscribePriorityComparator.reversed();
    }
}

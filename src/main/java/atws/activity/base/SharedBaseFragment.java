package atws.activity.base;

import common.ILogger;

import app.navigation.ServiceLocator;

import login.MaintenanceManager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.ids.ViewIds;
import app.ids.LayoutIds;

import rorw.RoRwSupport;

import atws.shared.activity.base.ActivityMask;
import atws.shared.activity.base.ActivityResultHandler;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.FragmentStateMask;
import atws.shared.activity.base.SubscriptionAware;
import atws.shared.bulletin.BulletinsMessageHandler;
import atws.shared.ui.TwsBottomSheetDialogFragment;
import atws.shared.util.BaseUIUtil;

import java.text.ParseException;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;

import common.StringUtils;
import utils.TaggedLogger;

/**
 * Parent for all activity fragments, hooks its own lifecycle handler,
 * creates unique logger, manages interactionState and R/W switch.
 * On large screens the real content may be wrapped inside a common content container.
 */
public abstract class SharedBaseFragment<T extends BaseSubscription> extends Fragment
        implements ActivityCallbacks, SubscriptionAware, RoRwSupport {

    /**
     * Shared by every instance; the first nextCounter() call returns 1, then 2, 3 and so on.
     */
    public static final AtomicInteger counter = new AtomicInteger(0);

    /**
     * Runs during construction, before any subclass fields are set. The identity hash keeps two
     * instances of one class apart in the log, e.g. "Tag@1a2b3c".
     */
    public final ILogger logger = new TaggedLogger(logTag() + "@" + Integer.toHexString(System.identityHashCode(this)));
    /**
     * Must stay declared after logger, since field initializers run in order and this one takes
     * the logger.
     */
    public final ActivityMask interactionState = new ActivityMask(this, logger);

    public boolean destroyed;
    public boolean pictureInPicture;

    public ToolbarUpdater hostCallbacks;
    public ActivityResultHandler rorwSwitch;

    public BaseSubscription.SubscriptionKey subscriptionKey;
    private BaseSubscription subscription;
    public BaseFragmentLogic lifecycleHelper;
    public Bundle savedState;

    public ViewGroup rootView;

    /** The fragment's name in the log; called while the fragment is constructed. */
    public String logTag() {
        return getLogTag();
    }

    /** The tag a screen's log lines carry (the screens name themselves here). */
    public String getLogTag() {
        return loggerName();
    }

    /** The name a screen gives itself in the log (its fragment name unless it says otherwise). */
    public String loggerName() {
        return getLoggerName();
    }

    /** The screen's name in the log, as the screens give it (their fragment name by default). */
    public String getLoggerName() {
        return getLogName();
    }

    public String getLogName() {
        return getFragmentName();
    }

    /** The screen's name in feedback and analytics (its fragment name unless it says otherwise). */
    public String getScreenName() {
        return getFragmentName();
    }

    /** The fragment's own name (its class name unless it says otherwise). */
    public String getFragmentName() {
        return getClass().getSimpleName();
    }

    /** A page of the debug screen. */
    public boolean isDebugFragment() {
        return false;
    }

    /** The tag under which the fragment is added to its host's fragment manager. */
    public String getFragmentTag() {
        return getClass().getName();
    }

    public static int nextCounter() {
        return counter.incrementAndGet();
    }

    @Override
    public ActivityMask getNavigator() { return interactionState; }

    @Override
    public ActivityResultHandler getSubscriptionRegistry() {
        // Set in onAttach only when the activity is alive, and cleared in releaseResources, so
        // calls outside that window throw.
        if (rorwSwitch == null) {
            throw new IllegalStateException("RoRw switch logic was not initialized");
        }
        return rorwSwitch;
    }

    /**
     * The result is cached, so additionalParams only count on the first call. A subscription found
     * in the host is dropped and rebuilt when isSubscriptionReusable() returns false.
     */
    public final T getOrCreateSubscription(Object... additionalParams) {
        if (subscription == null) {
            subscription = findSubscription();
            if (subscription != null && !isSubscriptionReusable()) subscription = null;
            if (subscription == null) subscription = createSubscription(getSubscriptionStatus(), additionalParams);
        }
        return (T) subscription;
    }

    /** The subscription as the fragment's own type, created when there is none yet. */
    public final T getOrCreateSubscription2() { return (T) getOrCreateSubscription(); }

    @Override
    public T getSubscription() { return (T) subscription; }

    /** The screen's subscription as ActivityCallbacks hands it out; fragments of a special kind override it. */
    @Override
    public BaseSubscription getSubscription4() { return getSubscription(); }

    /** The fragment's subscription: the one kept for it, else a new one (getOrCreateSubscription). */
    public final T locateSubscription() { return getOrCreateSubscription(); }

    /** The page is the first of its screen (nothing to go back to); web pages tell by their history. */
    public boolean isTopLevel() { return false; }

    public BaseSubscription findSubscription() {
        return ServiceLocator.getSubscriptionHost().findSubscription(getSubscriptionStatus());
    }

    public boolean isSubscriptionReusable() { return true; }

    public void onViewVisibilityChanged(View view, boolean isVisible) {
        if (lifecycleHelper != null) {
            lifecycleHelper.initHelper(view, isVisible);
        }
    }

    /** The fragment may put its tools on its host's toolbar: it is shown, in a host with toolbars. */
    public boolean isToolbarAvailable() {
        return isUserVisible() && getHostCallbacks() != null;
    }

    public boolean isUserVisible() {
        // Fragments that are not HideableFragment always count as visible.
        return !(this instanceof HideableFragment) || !isHidden();
    }

    /**
     * Returns false while there is no account panel.
     */
    public final boolean isActivityAlive() {
        FragmentStateMask accountPanel = getAccountPanel();
        return accountPanel != null && accountPanel.isAlive();
    }

    public abstract FragmentStateMask getAccountPanel();

    public final ILogger getLogger() { return logger; }

    public final ILogger logger() { return logger; }

    public boolean isDestroyed() { return destroyed; }

    public boolean isDestroyed2() { return destroyed; }

    public void logLifecycle(String event) {
        BaseFragmentLogic.logFragmentState(this, event);
    }

    @Override
    public BaseFragmentLogic getPageState() {
        return lifecycleHelper;
    }

    @Override
    public boolean onBulletinMessage(BulletinsMessageHandler msgHandler) {
        return false;
    }

    public void onPreCreate(Bundle savedInstanceState) { }

    /** Runs when the host hides the fragment, after its state is saved (its pause: onPauseGuarded). */
    public void onPostCreate() {
        onPauseGuarded();
    }

    /** The fragment leaves the screen (paused or hidden); the hide's message names it so. */
    public void onPauseGuarded() { }

    public abstract void onCreateGuarded(Bundle savedInstanceState) throws JSONException;

    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException { }

    public abstract void onResumeGuarded();

    public void onAttachGuarded(Context context) { onAttachGuarded2(context); }

    /** The attach hook under the name most fragments override (run by onAttachGuarded). */
    public void onAttachGuarded2(Context context) { }

    public void onViewStateRestoredGuarded(Bundle savedInstanceState) { }

    public abstract View createViewGuarded(LayoutInflater inflater, ViewGroup container,
                                           Bundle savedInstanceState) throws ParseException, JSONException;

    /**
     * The view of the fragment, as onCreateView asks for it: createViewGuarded's, or a screen's that
     * gives it under this name (a screen calling super here gets its base's view).
     */
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createGuardedView(inflater, container, savedInstanceState);
    }

    private View createGuardedView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            return createViewGuarded(inflater, container, savedInstanceState);
        } catch (ParseException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The view is being destroyed: what a screen bound to it is released here. */
    public void onDestroyViewGuarded() { }

    /** The fragment is destroyed (after onBeforeDestroy); its subscription is released right after. */
    public void onDestroyGuarded() { }

    public void onBeforeDestroy() { }

    /** Runs after onBeforeDestroy, while the subscription is still there (released right after). */
    public void onBeforeControllerDestroy() { }

    /**
     * Idempotent: the flag is set even when lifecycleHelper is null. onBeforeDestroy and
     * releaseSubscription run only if onCreate built the helper.
     */
    public final void destroyOnce() {
        if (destroyed) return;

        destroyed = true;

        if (lifecycleHelper != null) {
            onBeforeDestroy();
            onDestroyGuarded();
            onBeforeControllerDestroy();
            lifecycleHelper.releaseSubscription();
        }
    }

    public void clearRootView() { rootView = null; }

    public ViewGroup getRootView() { return rootView; }

    public ViewGroup rootView() { return rootView; }

    public final void releaseResources() {
        if (lifecycleHelper != null) {
            lifecycleHelper.onHideHook();
        }
        if (rorwSwitch != null) {
            rorwSwitch.destroy();
        }
        // After this, getSubscriptionRegistry throws until the next onAttach.
        rorwSwitch = null;
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);

        if (isInPictureInPictureMode) {
            onPictureInPictureEntered();
        }

        if (!pictureInPicture && !isInPictureInPictureMode) {
            onPictureInPictureExited();
        }
    }

    public void onPictureInPictureEntered() { }

    public void onPictureInPictureExited() { }

    public void onSubscriptionReady() { }

    public BaseSubscription.SubscriptionKey getParentKey() {
        Activity activity = getActivity();
        BaseSubscription.SubscriptionKey parentKey = null;
        if (activity instanceof RequestCodeHost) {
            RequestCodeHost host = (RequestCodeHost) activity;
            parentKey = host.getSubscriptionStatus();
        }
        return parentKey;
    }

    /**
     * A position of -1 means no counter and becomes Integer.MAX_VALUE. For example, 3 keeps
     * position 3 and -1 becomes 2147483647.
     */
    public BaseSubscription.SubscriptionKey createSubscriptionKey2(String className, BaseSubscription.SubscriptionKey parentKey, int position) {
        return createSubscriptionKeyImpl(className, parentKey, position);
    }

    /** The key itself; screens that name their key by more than their class (a contract's conid) override this or createSubscriptionKey2. */
    public BaseSubscription.SubscriptionKey createSubscriptionKeyImpl(String className, BaseSubscription.SubscriptionKey parentKey, int position) {
        return position == -1
                ? new BaseSubscription.SubscriptionKey(className, parentKey, Integer.MAX_VALUE, getProcessPriority())
                : new BaseSubscription.SubscriptionKey(className, parentKey, position, getProcessPriority());
    }

    public BaseSubscription.ProcessPriority getProcessPriority() { return BaseSubscription.ProcessPriority.NORMAL; }

    @Override
    public boolean onDialogResult(int code, Dialog dialog, Bundle data) { return onPrepareDialog(code, dialog, data); }

    /** The host shows the fragment's dialog of this id again with these arguments (onDialogResult's other name). */
    public boolean onPrepareDialog(int dialogId, Dialog dialog, Bundle args) { return false; }

    @Override
    public Bundle saveInstanceArgs() {
        return savedState;
    }

    @Override
    public View findViewById(int id) {
        // Searches the wrapper built in onCreateView. Before that call or after onDestroyView this
        // logs a stack trace and returns null.
        if (rootView != null) {
            return rootView.findViewById(id);
        } else {
            getLogger().err(".findViewById Can not find view by id, m_rootView==null on " + this, new Exception("TRACE"));
            return null;
        }
    }

    public void onRestoreHook() { }

    public void onRefreshHook() { }

    public void onSaveState(Bundle outState) { }

    /** The save hook under the name the FYI screens override (run by saveInstanceGuarded after onSaveState). */
    public void onSaveInstanceStateGuarded(Bundle outState) { }

    public final void setSubscription(BaseSubscription subscription) {
        this.subscription = subscription;
    }

    /**
     * Does nothing while the fragment is not attached to an activity.
     */
    public void showDialog(int dialogId) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.showDialog(dialogId);
        }
    }

    public void showDialogWithArgs(int dialogId, Bundle args) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.showDialog(dialogId, args);
        }
    }

    @Override // from Fragment
    public void onActivityCreated(Bundle savedInstanceState) {
        logLifecycle("onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
        if (isActivityAlive()) {
            try {
                onActivityCreatedGuarded(savedInstanceState);
            } catch (Throwable t) {
                getLogger().err(".onActivityCreated Error in onActivityCreatedGuarded() on " + this + " : " + t, t);
            }
        }
    }

    /** Runs once the host activity's onCreate is done (the option exercise list finds its subscription there). */
    public void onActivityCreatedGuarded(Bundle savedInstanceState) { }

    @Override // from Fragment
    public void onAttach(Context context) {
        logLifecycle("onAttach()");
        super.onAttach(context);
        // Failures are logged and swallowed, so attach completes even if rorwSwitch or
        // hostCallbacks stay unset.
        if (isActivityAlive()) {
            try {
                interactionState.onAttach();
                rorwSwitch = createSwitch();
                if (context instanceof ToolbarUpdater) {
                    hostCallbacks = (ToolbarUpdater) context;
                }
                onAttachGuarded(context);
                logLifecycle("onAttachGuarded()");
            } catch (Throwable t) {
                getLogger().err(".onAttach Error in onAttachGuarded() on " + this + " : " + t, t);
            }
        }
    }

    public boolean shouldSkipRootFix() {
        return false;
    }

    public int getLayoutId() {
        return LayoutIds.chooser_item;
    }

    public final void hideViewIfNeeded(View v) {
        if (!shouldSkipRootFix()) {
            BaseUIUtil.fixRootView(v);
        }
    }

    @Override // from Fragment
    public final void onCreate(Bundle savedInstanceState) {
        logLifecycle("onCreate()");

        // This call is outside the try block, so an exception from it still reaches the caller.
        MaintenanceManager.onFragmentCreated(this);

        try {
            // Stored before onPreCreate, so the hook can already read it through
            // saveInstanceArgs().
            savedState = savedInstanceState;
            onPreCreate(savedInstanceState);
            super.onCreate(savedInstanceState);
            if (isActivityAlive()) {
                // destroyed is reset here, so destroyOnce can run again for a re-created instance.
                // When the activity is not alive the helper stays null and the guarded hooks are
                // skipped.
                lifecycleHelper = createLifecycleHelper();
                destroyed = false;
                interactionState.onCreate();
                onCreateGuarded(savedInstanceState);
                logLifecycle("onCreateGuarded()");
            }
        } catch (Throwable t) {
            // Logged through android.util.Log rather than the fragment logger.
            Log.e("aTws", "Error in onCreate() on " + this + " : " + t, t);
        }
    }

    /**
     * The returned view is always a wrapper, and rootView holds that wrapper rather than the view
     * from createViewGuarded.
     */
    @Override // from Fragment
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logLifecycle("onCreateView()");
        try {
            if (isActivityAlive()) {
                View view = onCreateViewGuarded(inflater, container, savedInstanceState);
                // A base that answers null there (LorvaViaBaseFragment) leaves the view to createViewGuarded.
                if (view == null) {
                    view = createGuardedView(inflater, container, savedInstanceState);
                }

                // By default shouldWrapView() returns true, so the content wrapper is used unless
                // a subclass returns false; it also needs a root layout.
                if (BaseUIUtil.isLargeScreen(getContext()) && shouldWrapView() && hasRootLayout()) {
                    final ViewGroup commonLayout = (ViewGroup) inflater.inflate(LayoutIds.content_wrapper, container, false);
                    final ViewGroup contentContainer = (ViewGroup) commonLayout.findViewById(ViewIds.content_container);
                    final View contentContainerChildToKill = commonLayout.findViewById(ViewIds.content_placeholder);
                    // The real view takes the placeholder's layout params, so it inherits the
                    // placeholder's size and position.
                    final ViewGroup.LayoutParams layoutParams = contentContainerChildToKill.getLayoutParams();
                    contentContainer.removeView(contentContainerChildToKill);
                    contentContainer.addView(view, layoutParams);

                    rootView = commonLayout;
                } else {
                    final FrameLayout commonLayout = new FrameLayout(getContext());
                    commonLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                    final ViewParent oldParent = view.getParent();
                    // Android's addView throws IllegalStateException if the child already has a
                    // parent, so the view is detached first.
                    if (oldParent != null)  ((ViewGroup) oldParent).removeView(view);

                    rootView = commonLayout;
                    commonLayout.addView(view);
                }
                return rootView;
            }
            getLogger().warning(".onCreateView activityDestroyed for " + this + "; Returning empty view!");
            // A bare view instead of null; requireActivity throws if the fragment is not attached.
            return new View(requireActivity());
        } catch (Throwable t) {
            // Something went wrong during creation of the layout, don't show it
            getLogger().err(".onCreateView Error in onCreateView() on " + this + " : " + t, t);
            return null;
        }
    }

    @Override
    public BaseSubscription.SubscriptionKey getSubscriptionStatus() {
        if (subscriptionKey == null) {
            Bundle arguments = getArguments();
            int argumentCounter = arguments != null ? arguments.getInt("atws.intent.counter", -1) : -1;
            Activity activity = getActivity();
            if (activity == null) {
                // Reported, not thrown; the key is still built with the position from the
                // arguments.
                getLogger().report(new IllegalStateException("MOBILEPLAT-8158: No activity for fragment key creation. Fragment: "
                        + this));
            }
            int position = argumentCounter == -1 && activity != null
                    ? activity.getIntent().getIntExtra("atws.intent.counter", -1)
                    : argumentCounter;
            subscriptionKey = createSubscriptionKey2(getClass().getName(), getParentKey(), position);
        }
        return subscriptionKey;
    }

    public boolean shouldWrapView() {
        return true;
    }

    public abstract boolean hasRootLayout();

    /** The fragment's name in log lines: its class's simple name. */
    public String fragmentName() {
        return getClass().getSimpleName();
    }

    public View requireViewById(int id) {
        // Throws if there is no root view yet or no view has that id.
        return Objects.requireNonNull(rootView).requireViewById(id);
    }

    @Override // from Fragment
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        logLifecycle("onViewCreated()");
        // Runs before the try block, even when the activity is no longer alive.
        interactionState.onViewCreated();

        try {
            super.onViewCreated(view, savedInstanceState);
            if (isActivityAlive()) {
                // Receives the wrapper returned by onCreateView, not the subclass content view.
                hideViewIfNeeded(view);
                onViewCreatedGuarded(view, savedInstanceState);
            } else {
                getLogger().warning(".onViewCreated: activityDestroyed for " + this);
            }
        } catch (Throwable t) {
            getLogger().err(".onViewCreated Error in onViewCreated() on " + this + " : " + t, t);
        }
    }

    @Override // from Fragment
    public void onViewStateRestored(Bundle savedInstanceState) {
        logLifecycle("onViewStateRestored()");
        try {
            super.onViewStateRestored(savedInstanceState);
            // Without an activity this throws, and the catch block below logs it.
            if (!getActivity().isDestroyed()) {
                onViewStateRestoredGuarded(savedInstanceState);
            } else {
                getLogger().warning(".onViewStateRestored: activityDestroyed for " + this);
            }
        } catch (Throwable t) {
            getLogger().err(".onViewStateRestored Error in onViewStateRestored() on " + this + " : " + t, t);
        }
    }

    @Override // from Fragment
    public void onDestroy() {
        logLifecycle("onDestroy()");
        // Releases the subscription before the framework's onDestroy; the mask is notified last.
        destroyOnce();
        super.onDestroy();
        interactionState.onDestroy();
    }

    @Override // from Fragment
    public void onDestroyView() {
        logLifecycle("onDestroyView()");
        interactionState.onDestroyView();
        super.onDestroyView();
        try {
            onDestroyViewGuarded();
            clearRootView();
        } catch (Throwable e) {
            getLogger().err("Error in onDestroyView() on " + this + " : " + e, e);
        }
    }

    @Override
    public void onDetach() {
        logLifecycle("onDetach()");
        // Ends the switch before super.onDetach, so the registry is gone by the time the fragment
        // is detached.
        releaseResources();
        hostCallbacks = null;
        super.onDetach();
        interactionState.onDetach();
    }

    @Override // from Fragment
    public final void onPause() {
        logLifecycle("onPause()");
        super.onPause();
        if (lifecycleHelper != null) {
            lifecycleHelper.hideSilently();
        }
    }

    @Override // from Fragment
    public final void onResume() {
        logLifecycle("onResume()");
        try {
            MaintenanceManager.onFragmentResumed(this);
            super.onResume();
            if (isActivityAlive()) {
                // Hidden fragments skip onResumeGuarded and keep pictureInPicture unchanged.
                if (isUserVisible()) {
                    pictureInPicture = false;
                    if (lifecycleHelper != null) {
                        lifecycleHelper.showSilently();
                    }
                    onResumeGuarded();
                }
            } else {
                boolean activityRdy = false;
                FragmentActivity activity = getActivity();
                if (activity instanceof RequestCodeHost) {
                    activityRdy = ((RequestCodeHost) activity).isReady();
                }

                // Logs only when the host is not a RequestCodeHost or reports that it is not
                // ready.
                if (!activityRdy) {
                    getLogger().warning(".onResume: not allowed to show: " + this);
                }
            }
        } catch (Throwable e) {
            getLogger().err(".onResume Error in onResume() on " + this + " : " + e, e);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        logLifecycle("onSaveInstanceState()");
        try {
            // Subclass state is written before the framework saves its own state.
            saveInstanceGuarded(outState);
            super.onSaveInstanceState(outState);
        } catch (Throwable e) {
            getLogger().err("Error in onSaveInstanceState() on " + this + " : " + e, e);
        }
    }

    @Override
    public void onStart() {
        logLifecycle("onStart()");
        super.onStart();
        onStartGuarded();
    }

    /** The fragment becomes visible (its onStart). */
    public void onStartGuarded() { }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            onActivityResultGuarded(requestCode, resultCode, data);
        } catch (Throwable t) {
            getLogger().err(".onActivityResult Error in onActivityResultGuarded() on " + this + " : " + t, t);
        }
    }

    /** A result of an activity this fragment started (its onActivityResult, guarded). */
    public void onActivityResultGuarded(int requestCode, int resultCode, Intent data) { }

    /** The fragment is no longer visible (its onStop, before the base's). */
    public void onStopGuarded() { }

    @Override
    public void onStop() {
        logLifecycle("onStop()");
        onStopGuarded();
        super.onStop();
        if (lifecycleHelper != null) {
            lifecycleHelper.onStop();
        }
        // Set on every stop; onResume clears it only for a live, user-visible fragment.
        pictureInPicture = true;
    }

    @Override
    public Fragment getHostFragment() {
        return this;
    }

    public void saveInstanceGuarded(Bundle outState) {
        onSaveState(outState);
        onSaveInstanceStateGuarded(outState);
        if (lifecycleHelper != null) {
            lifecycleHelper.onPauseSubscription();
        }
        interactionState.onSaveInstanceState();
    }

    @Override
    public void setChildrenVisible(final boolean visible) {
        // Recurses only through direct children that implement ActivityCallbacks; descendants of
        // other children are not reached.
        final List<Fragment> childFragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : childFragments) {
            if (fragment instanceof ActivityCallbacks) {
                ((ActivityCallbacks) fragment).setChildrenVisible(visible);
            }
        }
    }

    public BaseFragmentLogic createLifecycleHelper() {
        return new BaseFragmentLogic(this, interactionState);
    }

    public ActivityResultHandler createSwitch() {
        return createRoRwSwitchLogic();
    }

    /**
     * The screen's banner: in a read-only session, a line in container (before anchor when given, else
     * at its end) says that trading needs a full-access login.
     */
    public void setupBanner(ViewGroup container, View anchor) {
        if (container == null || !atws.shared.activity.base.ActivityResultHandler.isReadOnly()) {
            return;
        }
        android.widget.TextView banner = new android.widget.TextView(container.getContext());
        banner.setId(atws.app.R.id.banner);
        banner.setText(atws.app.R.string.READ_ONLY_ACCESS_MESSAGE);
        int index = anchor != null ? container.indexOfChild(anchor) : -1;
        container.addView(banner, index >= 0 ? index : container.getChildCount());
    }

    /** The read-only/read-write switch of the screen (screens with their own results give theirs). */
    public ActivityResultHandler createRoRwSwitchLogic() {
        return new ActivityResultHandler(this);
    }

    public abstract BaseSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... additionalParams);

    public ToolbarUpdater getHostCallbacks() {
        return hostCallbacks;
    }

    @Override
    public Activity getHostActivity() {
        // Needs the helper from onCreate; if it was never built this throws NullPointerException.
        return lifecycleHelper.getSafeActivity();
    }

    @Override
    public Dialog createDialog(int dialogId, Bundle args, Activity activity) {
        return onCreateDialog(dialogId, args, activity);
    }

    /** The host asks the fragment for its dialog of this id (createDialog's other name); null: not the fragment's. */
    public Dialog onCreateDialog(int dialogId, Bundle args, Activity activity) {
        // Searches sibling fragments in the parent manager, and only while added.
        if (isAdded()) {
            FragmentManager manager = getParentFragmentManager();
            List<Fragment> fragments = manager.getFragments();
            return findDialogInFragments(fragments, dialogId, args, activity);
        }
        return null;
    }

    public Dialog findDialogInFragments(List li, int dialogId, Bundle args, Activity activity) {
        // Returns null for a null or empty list. The first child that is both a bottom sheet and
        // ActivityCallbacks and yields a dialog wins.
        if (!StringUtils.isEmpty(li)) {
            for (Fragment childFragment : (List<Fragment>) li) {
                if (childFragment instanceof TwsBottomSheetDialogFragment
                        && childFragment instanceof ActivityCallbacks) {
                    Dialog dialog = ((ActivityCallbacks) childFragment).createDialog(dialogId, args, activity);
                    if (dialog != null) {
                        return dialog;
                    }
                }
            }
        }
        return null;
    }

    public final boolean runOnUi(Runnable runnable) {
        Activity activity = getHostActivity();

        boolean gotActivity = false;
        // Returns false and drops the runnable when there is no host activity.
        if (activity != null) {
            gotActivity = true;
            activity.runOnUiThread(runnable);
        }
        return gotActivity;
    }
}

/*
 * Base screen that shows one main fragment in a container view and forwards activity-level events
 * to it: state changes, dialogs, activity results, bulletins, permission results and config-menu
 * questions. mainFragment is set by createMainFragment on a fresh create. After that, lifecycle
 * callbacks registered in onBeforeCreate and removed in onBeforeControllerDestroy adopt whatever
 * fragment is attached or resumed in the container. Fragment switches go through
 * replaceOrAddFragment, which first drops the tracked toolbar views and the dialogs the old
 * fragment created. Views added to the toolbars are recorded in toolbarViews so they can be
 * removed again.
 */
package atws.activity.base;

import atws.app.R;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.fragment.NavHostFragment;

import atws.activity.main.RootContainerActivity;
import atws.util.ActivityDescriptor;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.FragmentHostBase;
import atws.shared.activity.configmenu.ConfigMenuProvider;
import atws.shared.bulletin.BulletinsMessageHandler;
import atws.shared.transactionhistory.TransactionHistoryIntentBuilder;
import atws.shared.transactionhistory.TransactionHistoryPageType;
import atws.shared.ui.TwsToolbar;
import atws.shared.ui.table.AdjustableTextView;
import control.ControlRegistry;
import resources.ResourceStrings;
import common.StringUtils;
import utils.Logger;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

public abstract class FragmentHostActivity extends BaseFragmentActivity implements ToolbarUpdater, FragmentHostBase, ConfigMenuProvider {
    /**
     * Every view added by appendToolbarViews, addToolbarViews or addToolbarIconView, one entry per toolbar per call.
     * reset and removeToolbarViews take them out of the toolbars again.
     */
    public List toolbarViews = new ArrayList();
    /**
     * Ids of the dialogs the main fragment created in onCreateDialog. removeDialogs removes
     * exactly these and empties the queue; dialogs created by the superclass are not recorded.
     */
    public Queue dialogIds = new ArrayDeque();
    public ActivityCallbacks mainFragment;
    /**
     * The class and arguments of the fragment shown before saveAndChangeFragment switched away.
     * restorePendingFragment shows it again through changeFragment2; until then it is null and
     * restoring does nothing.
     */
    public Pair pendingFragment;
    /**
     * Cache of the last title layout: setToolbarTitle inflates a new title view only when the layout id
     * changes.
     */
    public boolean titleIsTextView = false;
    /**
     * Starts at 0, so the first setToolbarTitle call with a non-zero layout id always inflates a
     * title view.
     */
    public int titleLayoutId;

    /**
     * Both events go through registerFragmentIfRoot. A fragment added by a transaction, or
     * restored by the system after a recreate, therefore becomes mainFragment without any explicit
     * call. Resume also refreshes the toolbars so they reflect the fragment now in front.
     */
    public FragmentManager.FragmentLifecycleCallbacks fragmentCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
            registerFragmentIfRoot(f);
        }

        @Override
        public void onFragmentResumed(FragmentManager fm, Fragment f) {
            registerFragmentIfRoot(f);
            onResumeFragment();
            updateToolbars();
        }
    };

    public final ActivityCallbacks getMainFragment() {
        return mainFragment;
    }

    /** getMainFragment's other names (the order ticket's screens and their subscription call these). */
    public final ActivityCallbacks getFragment() {
        return mainFragment;
    }

    public final ActivityCallbacks getCurrentFragment() {
        return mainFragment;
    }

    public void onMainFragmentSet(ActivityCallbacks callbacks) {
    }

    /**
     * Copies the value under key into the arguments of the fragment's host fragment through
     * copyIntExtraToArguments. onCreateContent calls it before the add transaction, so the
     * arguments are in place when the fragment starts.
     */
    public final void passCounterIntent(ActivityCallbacks fragment, String key) {
        copyIntExtraToArguments(key, fragment.getHostFragment());
    }

    @Override
    public void onStateChanged() {
        super.onStateChanged();
        // Read into a local once, so the null check and the call see the same reference.
        ActivityCallbacks mainFragment = this.mainFragment;
        if (mainFragment != null) {
            mainFragment.onStateChanged();
        }
    }

    /**
     * Needs a main fragment: getMainFragment() is not checked for null here. The result is
     * whatever the fragment's onPrepareActivity returns; onNewIntentHandled calls this with the
     * new intent's extras.
     */
    public boolean initMainFragment(Bundle bundle) {
        if (ControlRegistry.isInteractiveLogin()) {
            Logger.info("  m_fragment instanceof IBaseFragment and will be reconfigured");
        }
        return getMainFragment().onPrepareActivity(this, bundle);
    }

    /**
     * When the cast fails, the error is logged and mainFragment keeps its previous value.
     */
    public void registerFragment(Fragment fragment) {
        try {
            mainFragment = (ActivityCallbacks) fragment;
        } catch (ClassCastException cce) {
            getLogger().error(".registerFragment - a fragment is attached that cannot be casted to the main type of this screen: " + fragment.getClass());
        }
    }

    public void registerFragmentIfRoot(Fragment fragment) {
        // Only a fragment sitting directly in this screen's container is adopted; fragments in
        // other containers are ignored. The identity check skips re-registering the current main
        // fragment on every resume.
        if ((fragment.getId() == getFragmentContainerId()) && (fragment != getMainFragment())) {
            registerFragment(fragment);
        }
    }

    public void onFragmentReplaced(Boolean bool) {
        BaseActivity.updateIconsVisibility(this);
    }

    public int getFragmentContainerId() {
        return R.id.fragment_container;
    }

    /** The screen shows its main fragment in the fragment container (the alert screens say so); nothing reads it yet. */
    public boolean usesFragmentContainer() {
        return false;
    }

    public void onResumeFragment() {
    }

    // applies the toolbar height and the title text size from dimension resources
    public void adjustToolbarDimensions() {
        TwsToolbar toolbar = getToolbar();
        if (toolbar != null) {
            ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
            if (layoutParams != null) {
                int height = ResourceStrings.getDimension(2131165186);
                if (layoutParams.height != height) {
                    layoutParams.height = height;
                }
            }
            View titleView = toolbar.getTitleView();
            // Only an AdjustableTextView title gets the maximum text size; other title views keep
            // their own.
            if (titleView instanceof AdjustableTextView) {
                ((AdjustableTextView) titleView).setMaxTextSize(ResourceStrings.getDimension(2131167033));
            }
        }
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        // On a recreate the system restores the fragments itself and the lifecycle callbacks adopt
        // the restored one. A new main fragment is therefore created only on a fresh start.
        if (savedInstanceState == null) {
            Fragment fragment = (Fragment) createMainFragment();
            if (fragment != null) {
                registerFragment(fragment);
            }
        }
        setContentView(getContentLayoutId());
        topView = findViewById(getFragmentContainerId());
        appBarContainer = (ViewGroup) findViewById(R.id.app_bar_container);
        // In multi-fragment mode this screen hands over to MultiFragmentActivity and finishes
        // before any fragment is added to its container.
        if (FragmentMode.isMultiFragmentMode()) {
            getLogger().log(".onCreateGuarded() cfg change -> switch to multi fragment mode", true);
            Intent intent = new Intent();
            intent.setClass(this, MultiFragmentActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        if (getLogger().isDebug()) {
            getLogger().debug(".onCreateGuarded() savedInstanceState: " + savedInstanceState);
        }
        // The counter extras are copied before the commit, so the fragment sees them in its
        // arguments from its first callback.
        if (savedInstanceState == null) {
            if (mainFragment != null) {
                passCounterIntent(mainFragment, "atws.intent.counter");
                passCounterIntent(mainFragment, "atws.intent.counter.delegate");
                getSupportFragmentManager().beginTransaction().add(getFragmentContainerId(), mainFragment.getHostFragment()).commit();
            }
        }
    }

    /**
     * Needs a main fragment. The current host fragment's class and arguments are saved before the
     * switch because the switch replaces that fragment.
     */
    public void saveAndChangeFragment(Class cls, Bundle bundle) {
        Fragment hostFragment = getMainFragment().getHostFragment();
        pendingFragment = new Pair(hostFragment.getClass(), hostFragment.getArguments());
        changeFragment2(cls, bundle);
    }

    @Override
    public boolean isFragmentDisabled() {
        // The main fragment answers when it is itself a ConfigMenuProvider; otherwise the
        // interface default applies. isFeatureAvailable and getDrawerItems follow the same rule.
        if (getMainFragment() instanceof ConfigMenuProvider) {
            return ((ConfigMenuProvider) getMainFragment()).isFragmentDisabled();
        }
        return ConfigMenuProvider.super.isFragmentDisabled();
    }

    @Override
    public void onBeforeControllerDestroy() {
        getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(fragmentCallbacks);
        super.onBeforeControllerDestroy();
    }

    /**
     * With a main fragment set, the answer is that fragment's isNotificationVisible; the
     * activity's own state decides only when there is none.
     */
    @Override
    public boolean isDestroyedState() {
        ActivityCallbacks mainFragment = getMainFragment();
        if (mainFragment != null) {
            return mainFragment.isNotificationVisible();
        }
        return super.isDestroyedState();
    }

    @Override
    public void handleBulletins(BulletinsMessageHandler bulletinsMessageHandler) {
        super.handleBulletins(bulletinsMessageHandler);
        if (getMainFragment() != null) {
            getMainFragment().onBulletinMessage(bulletinsMessageHandler);
        }
    }

    public void restorePendingFragment() {
        Pair pending = pendingFragment;
        if (pending != null) {
            changeFragment2((Class) pending.first, (Bundle) pending.second);
        }
    }

    @Override
    public boolean isFeatureAvailable() {
        if (getMainFragment() instanceof ConfigMenuProvider) {
            return ((ConfigMenuProvider) getMainFragment()).isFeatureAvailable();
        }
        return ConfigMenuProvider.super.isFeatureAvailable();
    }

    /** ToolbarUpdater's name for the toolbar views with a tag. */
    @Override
    public List findToolbarViewsWithTag(String tag) {
        return findToolbarViewsByTag(tag);
    }

    /**
     * Yields at most one view per toolbar, the first match findViewWithTag finds in that toolbar's
     * tree, and skips null toolbars. Two toolbars each holding the tag give a list of two.
     */
    @Override
    public List findToolbarViewsByTag(String tag) {
        List list = new ArrayList();
        Iterator it = getToolbars().iterator();
        while (it.hasNext()) {
            View toolbar = (TwsToolbar) it.next();
            if (toolbar != null) {
                View viewWithTag = toolbar.findViewWithTag(tag);
                if (viewWithTag != null) {
                    list.add(viewWithTag);
                }
            }
        }
        return list;
    }

    /**
     * Same walk as findToolbarViewsByTag, keyed by view id: at most one view per toolbar.
     */
    @Override
    public List findToolbarViewsById(int viewId) {
        ArrayList views = new ArrayList();
        Iterator it = getToolbars().iterator();
        while (it.hasNext()) {
            View toolbar = (TwsToolbar) it.next();
            if (toolbar != null) {
                View view = toolbar.findViewById(viewId);
                if (view != null) {
                    views.add(view);
                }
            }
        }
        return views;
    }

    /**
     * Example: with titleLayoutId 0, a call with layout L inflates a title per toolbar and records
     * whether it is a TextView. A second call with L only sets the text. A call with 0 keeps the
     * current title view, but when toolbars exist it stores 0, so the next call with L inflates
     * again. Without toolbars nothing is inflated and titleLayoutId is left as it was. The text is
     * set only when the last inflated title view was a TextView.
     */
    @Override
    public void setToolbarTitle(String title, int layoutId) {
        Iterator it = getToolbars().iterator();
        while (it.hasNext()) {
            TwsToolbar twsToolbar = (TwsToolbar) it.next();
            if (!(layoutId == 0 || titleLayoutId == layoutId)) {
                View titleView = getLayoutInflater().inflate(layoutId, null);
                titleIsTextView = titleView instanceof TextView;
                twsToolbar.setTitleView(titleView);
            }
            if (titleIsTextView) {
                twsToolbar.setTitleText(title);
            }
        }
        if (!getToolbars().isEmpty()) {
            titleLayoutId = layoutId;
        }
    }

    @Override
    public int getHeaderLayoutRes() {
        return R.layout.main_title;
    }

    /**
     * Inflates one view per toolbar without attaching it, so appendView places it with the given
     * size, margins and gravity. The returned list holds only this call's views, one per toolbar,
     * so passing it to removeToolbarViews undoes exactly this call.
     */
    @Override
    public List appendToolbarViews(int layoutId, int width, int height, int marginStart, int marginEnd, int gravity, String tag) {
        ArrayList added = new ArrayList();
        for (TwsToolbar twsToolbar : getToolbars()) {
            View view = getLayoutInflater().inflate(layoutId, twsToolbar, false);
            view.setTag(tag);
            twsToolbar.appendView(view, width, height, marginStart, marginEnd, gravity);
            toolbarViews.add(view);
            added.add(view);
        }
        return added;
    }

    /**
     * Same as appendToolbarViews, except each view is placed with the toolbar's insertView instead
     * of appendView.
     */
    @Override
    public List addToolbarViews(int layoutId, int width, int height, int marginStart, int marginEnd, int gravity, String tag) {
        ArrayList added = new ArrayList();
        for (TwsToolbar twsToolbar : getToolbars()) {
            View view = getLayoutInflater().inflate(layoutId, twsToolbar, false);
            view.setTag(tag);
            twsToolbar.insertView(view, width, height, marginStart, marginEnd, gravity);
            toolbarViews.add(view);
            added.add(view);
        }
        return added;
    }

    /**
     * Matches are collected into a separate list first, because removeToolbarViews removes entries
     * from toolbarViews and would break an iteration over it.
     */
    @Override
    public void removeToolbarViewsWithTag(String tag) {
        List matches = new ArrayList();
        for (View view : (List<View>) toolbarViews) {
            if (StringUtils.isEqual(view.getTag(), tag)) {
                matches.add(view);
            }
        }
        removeToolbarViews(matches);
    }

    /**
     * Unlike addToolbarIconView, the ImageView is built in code and gets no padding or scale type.
     * Its id is set even when viewId is NO_ID, it is centred vertically, and null toolbars are
     * skipped.
     */
    @Override
    public List addToolbarToolView(int iconRes, int viewId, String tag) {
        // Tracked in toolbarViews, so removeToolbarViews takes them off again.
        List added = new ArrayList();
        for (TwsToolbar toolbar : getToolbars()) {
            if (toolbar == null) {
                continue;
            }
            ImageView view = new ImageView(this);
            view.setImageResource(iconRes);
            view.setId(viewId);
            view.setTag(tag);
            toolbar.addIconView(view, toolbar.getIconSize(), toolbar.getIconSize(), Gravity.CENTER_VERTICAL);
            toolbarViews.add(view);
            added.add(view);
        }
        return added;
    }

    /**
     * Views not tracked in toolbarViews are ignored. A tracked view is passed to removeCustomView
     * on every toolbar, since the list does not record which toolbar holds it.
     */
    public void removeToolbarViews(List list) {
        Iterator it = list.iterator();
        while (it.hasNext()) {
            View view = (View) it.next();
            if (toolbarViews.contains(view)) {
                Iterator it2 = getToolbars().iterator();
                while (it2.hasNext()) {
                    ((TwsToolbar) it2.next()).removeCustomView(view);
                }
                toolbarViews.remove(view);
            }
        }
    }

    /**
     * The main fragment gets the first chance to build the dialog, and only ids it answers are
     * recorded for removeDialogs. An id created twice is recorded twice.
     */
    @Override
    public Dialog onCreateDialog(int id, Bundle bundle) {
        ActivityCallbacks mainFragment = getMainFragment();
        Dialog dialog = mainFragment == null ? null : mainFragment.createDialog(id, bundle, this);
        if (dialog == null) {
            dialog = super.onCreateDialog(id, bundle);
        } else {
            dialogIds.add(id);
        }
        return dialog;
    }

    /**
     * The main fragment sees the dialog before the superclass prepares it.
     */
    @Override
    public void onPrepareDialog(int dialogId, Dialog dialog, Bundle bundle) {
        ActivityCallbacks mainFragment = getMainFragment();
        if (mainFragment != null) {
            mainFragment.onDialogResult(dialogId, dialog, bundle);
        }
        super.onPrepareDialog(dialogId, dialog, bundle);
    }

    @Override
    public void onActivityResultHook(int requestCode, int resultCode, Intent data) {
        super.onActivityResultHook(requestCode, resultCode, data);
        ActivityCallbacks fragment = getMainFragment();
        if (fragment != null) {
            fragment.onActivityResultHandled(requestCode, resultCode, data);
        } else {
            getLogger().error(".onActivityResultGuarded fragment is null");
        }
    }

    /**
     * The inflated layout root must be an ImageView or the cast fails. The id is set only when
     * viewId is not NO_ID, so otherwise the layout's own id stays. Each icon is padded by its
     * toolbar's icon padding, sized to its icon size and placed at the end.
     */
    @Override
    public ArrayList addToolbarIconView(int iconRes, int viewId, String tag) {
        ArrayList added = new ArrayList();
        for (TwsToolbar twsToolbar : getToolbars()) {
            ImageView imageView = (ImageView) getLayoutInflater().inflate(R.layout.toolbar_icon, twsToolbar, false);
            if (viewId != View.NO_ID) {
                imageView.setId(viewId);
            }
            imageView.setImageResource(iconRes);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            int padding = twsToolbar.getIconPadding();
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setTag(tag);
            twsToolbar.addIconView(imageView, twsToolbar.getIconSize(), twsToolbar.getIconSize(), Gravity.END);
            toolbarViews.add(imageView);
            added.add(imageView);
        }
        return added;
    }

    public abstract ActivityCallbacks createMainFragment();

    /** The screen's activity class. */
    public ActivityDescriptor getDescriptor() {
        return new ActivityDescriptor(getClass());
    }

    /**
     * No back-stack entry: Back does not return to the previous fragment.
     */
    public void changeFragment2(Class cls, Bundle bundle) {
        replaceOrAddFragment(cls, bundle, false);
    }

    @Override
    public void onNewIntentHandled(Intent intent) {
        initMainFragment(intent.getExtras());
    }

    /**
     * Decision in replace: FALSE means the container is empty (add), TRUE means a different class
     * is shown (replace). null means the same class is already there; it is then reconfigured with
     * the new bundle and no instance is created. addToBackStack puts the change on the back stack. Any
     * exception, e.g. from newInstance, is logged and swallowed.
     */
    public void replaceOrAddFragment(Class<?> cls, Bundle bundle, boolean addToBackStack) {
        boolean isDebug = getLogger().isDebug();
        if (isDebug) {
            getLogger().debug(".changeFragment() fragmentClass=" + cls);
        }
        try {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            // The fragment list is read only for the debug log; the decision uses what is in the
            // container.
            List fragments = supportFragmentManager.getFragments();
            int size = fragments.size();
            if (isDebug) {
                getLogger().debug(".changeFragment() fragments[size=" + size + "]=" + fragments);
            }
            Fragment currentFragment = supportFragmentManager.findFragmentById(getFragmentContainerId());
            if (isDebug) {
                getLogger().debug(".changeFragment() fragment=" + currentFragment);
            }
            Boolean replace;
            if (currentFragment == null) {
                replace = Boolean.FALSE;
            } else {
                boolean sameClass = currentFragment.getClass().equals(cls);
                if (isDebug) {
                    getLogger().debug(".changeFragment() sameClass=" + sameClass);
                }
                replace = sameClass ? null : Boolean.TRUE;
            }
            if (isDebug) {
                getLogger().debug(".changeFragment() replace=" + replace);
            }
            if (replace != null) {
                // Toolbar views and fragment-created dialogs are dropped before the new fragment
                // exists, so none of the old fragment's items survive the switch.
                reset();
                removeDialogs();
                // Class.newInstance needs an accessible no-argument constructor; its failure lands
                // in the catch below.
                Fragment newFragment = (Fragment) cls.newInstance();
                if (isDebug) {
                    getLogger().debug(".changeFragment() new fragment created: " + newFragment);
                }
                newFragment.setArguments(bundle);
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                if (replace.booleanValue()) {
                    if (isDebug) {
                        getLogger().debug(".changeFragment() replace fragment in transaction: " + newFragment);
                    }
                    // Subscriptions are switched on only when replacing; adding to an empty
                    // container leaves them as they are.
                    setSubscriptionsActive(true);
                    transaction.replace(getFragmentContainerId(), newFragment);
                } else {
                    if (isDebug) {
                        getLogger().debug(".changeFragment() add fragment to transaction: " + newFragment);
                    }
                    transaction.add(getFragmentContainerId(), newFragment);
                }
                if (addToBackStack) {
                    transaction.addToBackStack(null);
                }
                transaction.commit();
                // Runs the commit now, so the new fragment is attached and adopted as mainFragment
                // by the lifecycle callbacks before onFragmentReplaced updates the icons.
                supportFragmentManager.executePendingTransactions();
                onFragmentReplaced(replace);
            } else {
                if (isDebug) {
                    getLogger().debug(".changeFragment() no rootFragment change needed");
                }
                // No new instance is created, so toolbar views and recorded dialogs are kept. A
                // fragment that is not an ActivityCallbacks is left unchanged.
                if (currentFragment instanceof ActivityCallbacks) {
                    if (isDebug) {
                        getLogger().debug(".changeFragment() rootFragment instanceof IBaseFragment and will be reconfigured");
                    }
                    ((ActivityCallbacks) currentFragment).onPrepareActivity(this, bundle);
                }
            }
        } catch (Exception e) {
            getLogger().error("changeFragment(). Error creating new Fragment " + cls + ": " + e, e);
        }
    }

    /**
     * Removes every recorded dialog, then empties the queue so no id is removed twice.
     */
    public void removeDialogs() {
        Iterator it = dialogIds.iterator();
        while (it.hasNext()) {
            removeDialog((Integer) it.next());
        }
        dialogIds.clear();
    }

    public void popBackStackToFirst() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (supportFragmentManager.getBackStackEntryCount() > 0) {
            // POP_BACK_STACK_INCLUSIVE pops the first entry too, leaving an empty back stack. Does
            // nothing when the back stack is already empty.
            supportFragmentManager.popBackStack(supportFragmentManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void setSearchVisibility(int visibility) {
        Iterator it = getToolbars().iterator();
        while (it.hasNext()) {
            TwsToolbar twsToolbar = (TwsToolbar) it.next();
            if (twsToolbar != null) {
                View searchView = twsToolbar.getSearchView();
                if (searchView != null) {
                    searchView.setVisibility(visibility);
                }
            }
        }
    }

    /**
     * Every tracked view is taken off every toolbar and the record is emptied.
     * replaceOrAddFragment calls this before each fragment switch.
     */
    @Override
    public void reset() {
        Iterator it = toolbarViews.iterator();
        while (it.hasNext()) {
            View view = (View) it.next();
            Iterator it2 = getToolbars().iterator();
            while (it2.hasNext()) {
                ((TwsToolbar) it2.next()).removeCustomView(view);
            }
        }
        toolbarViews.clear();
    }

    /**
     * Depth first, with each child's own descendants listed before the child. Example: A holding
     * B, which holds C, gives [C, B]; a fragment that is not added contributes nothing.
     */
    public final List collectChildFragments(Fragment fragment) {
        ArrayList children = new ArrayList();
        FragmentManager childFragmentManager = fragment.isAdded() ? fragment.getChildFragmentManager() : null;
        List fragments = childFragmentManager == null ? null : childFragmentManager.getFragments();
        if (Logger.isNotEmpty(fragments)) {
            Iterator it = fragments.iterator();
            while (it.hasNext()) {
                Fragment child = (Fragment) it.next();
                children.addAll(collectChildFragments(child));
                children.add(child);
            }
        }
        return children;
    }

    /**
     * Each top-level fragment follows its whole subtree. With the same A, B, C example the result
     * is [C, B, A].
     */
    @Override
    public List getFragmentList() {
        List fragmentList = super.getFragmentList();
        ArrayList result = new ArrayList();
        if (Logger.isNotEmpty(fragmentList)) {
            Iterator it = fragmentList.iterator();
            while (it.hasNext()) {
                Fragment fragment = (Fragment) it.next();
                result.addAll(collectChildFragments(fragment));
                result.add(fragment);
            }
        }
        return result;
    }

    /**
     * The toolbars are refreshed from the main fragment; without one, only an error is logged.
     */
    @Override
    public void updateToolbars() {
        if (mainFragment != null) {
            ToolbarUpdater.updateToolbars(getToolbars(), this, mainFragment);
        } else {
            getLogger().error(".refreshToolbar failed, fragment was null inside " + FragmentHostActivity.class.getName());
        }
    }

    /**
     * A NavHostFragment is swapped for its primary navigation fragment, which can be null and is
     * then skipped. Deeper children are not reached.
     */
    @Override
    public void onPermissionResult(boolean granted) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NavHostFragment) {
                fragment = fragment.getChildFragmentManager().getPrimaryNavigationFragment();
            }
            if (fragment instanceof ActivityCallbacks) {
                ((ActivityCallbacks) fragment).setChildrenVisible(granted);
            }
        }
    }

    @Override
    public void setNavDrawable(TwsToolbar.NavDefaultDrawable type) {
        // A screen that refuses the navigation icon gets NONE whatever type was asked for.
        if (!showsNavigationIcon()) {
            type = TwsToolbar.NavDefaultDrawable.NONE;
        }
        Iterator it = getToolbars().iterator();
        while (it.hasNext()) {
            TwsToolbar twsToolbar = (TwsToolbar) it.next();
            if (twsToolbar != null) {
                twsToolbar.setNavigationType(type);
            }
        }
    }

    /** The toolbars show the navigation button that the page asks for; a screen without one says no. */
    public boolean showsNavigationIcon() {
        return true;
    }

    public int getContentLayoutId() {
        return 2131625435;
    }

    /**
     * Never returns null: when getSubscription2 gives none, a NoopSubscription carrying the
     * current subscription status is returned.
     */
    @Override
    public BaseSubscription getSubscription() {
        BaseSubscription subscription = getSubscription2();
        return subscription == null ? new NoopSubscription(getSubscriptionStatus()) : subscription;
    }

    /** The items of the screen's page menu (the portfolio's are its main fragment's); none by default. */
    public List getExtraFragments() {
        return new ArrayList();
    }

    @Override
    public List getConfigItems() {
        // By default a new empty list on each call.
        return getExtraFragments();
    }

    @Override
    public List getDrawerItems() {
        if (getMainFragment() instanceof ConfigMenuProvider) {
            return ((ConfigMenuProvider) getMainFragment()).getDrawerItems();
        }
        return ConfigMenuProvider.super.getDrawerItems();
    }

    @Override
    public void onBeforeCreate(Bundle savedInstanceState) {
        super.onBeforeCreate(savedInstanceState);
        // Registered with recursive false, so only fragments of the activity's own manager trigger
        // the callbacks, not child fragments. onBeforeControllerDestroy unregisters it.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(fragmentCallbacks, false);
    }

    @Override
    public boolean isDebugBuild() {
        // True only when the superclass says so and the main fragment, if any, agrees.
        ShowFlagsProvider showFlagsProvider = getMainFragment();
        return super.isDebugBuild() && (showFlagsProvider == null || showFlagsProvider.isDebugBuild());
    }

    @Override
    public boolean isImpactApp() {
        // False unless the superclass says so and the main fragment is a
        // RootContainerActivity.ContainerFragment currently showing its home tab.
        if (super.isImpactApp()) {
            ActivityCallbacks mainFragment = getMainFragment();
            if (mainFragment instanceof RootContainerActivity.ContainerFragment) {
                return ((RootContainerActivity.ContainerFragment) mainFragment).isHomeTabShowing();
            }
        }
        return false;
    }

    // Hooks of a screen that hosts pages; the main screen (RootContainerActivity) answers them
    // from its main fragment.

    /** The header shows the page's title. */
    public boolean showsHeaderTitle() {
        return true;
    }

    /** The page limits which tabs the screen shows. */
    public boolean isTabRestricted() {
        return false;
    }

    /** The page name that feedback is sent for; null when the screen names none. */
    public String getFeedbackPageName() {
        return null;
    }

    public boolean isQuotesFragment() {
        return false;
    }

    /** This screen is the main screen that hosts the root pages. */
    public boolean isRootContainer() {
        return false;
    }

    public boolean isTopLevel() {
        return false;
    }

    /** The class of the page shown, as the navigation menu marks it. */
    public Class getTargetClass() {
        return getClass();
    }

    /** Symbol search from this screen completes quotes' symbols. */
    public boolean shouldQuoteSymbolAutoComplete() {
        return false;
    }

    /** The navigation menu of this screen offers the item. */
    public boolean isNavItemAvailable(String name) {
        return false;
    }

    /** Opens the orders page of the transaction history. */
    public void openOrders() {
        startActivity(new TransactionHistoryIntentBuilder(TransactionHistoryPageType.ORDERS).build(this));
    }

    /** Opens the homepage; a screen without one does nothing. */
    public void openHomepage() {
    }

    /** The page's tabs go into edit mode; a screen without editable tabs does nothing. */
    public void editTabs() {
    }

    /** The screen became visible to the user. */
    public void notifyScreenVisible() {
    }

    /** The privacy toggles follow the page's menu. */
    public void refreshPrivacyToggles() {
        updatePrivacyToggles(true);
    }

    /** A refresh of the content was asked for: the main page refreshes. */
    public void onRefreshRequested() {
        ActivityCallbacks mainFragment = this.mainFragment;
        if (mainFragment != null) {
            mainFragment.onRefresh();
        }
    }

    /** The dialogs shown once the screen has its content (intros ...). */
    public void initStartupDialogs() {
    }

    /** A dialog in front of the screen went away: the menu and toolbars are brought up to date. */
    public void refreshAfterDialog() {
        refreshNavAndToolbars();
    }

    /** Refreshes the items of the navigation menu. */
    public void refreshMenu() {
        refreshNavMenuState(this);
    }

    public boolean isInForeground() {
        // Both a resumed lifecycle and not finishing are needed; a resumed screen that is
        // finishing counts as gone.
        return getLifecycleState().isResumed() && !isFinishing();
    }

    /** Shows the page as the root one: the back stack is emptied first. */
    public void setRootFragment(Class<?> cls, Bundle bundle) {
        // With an empty back stack, popBackStackToFirst does nothing and only the change happens.
        popBackStackToFirst();
        changeFragment2(cls, bundle);
    }

    @Override
    public Fragment getHostFragment() {
        // Null when no main fragment is set.
        return mainFragment != null ? mainFragment.getHostFragment() : null;
    }
}

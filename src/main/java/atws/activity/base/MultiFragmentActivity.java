/*
 * Hosts fragments inside one activity. On creation it either switches to single-fragment mode, by
 * clearing its fragments, launching NavMenuBlankActivity and finishing, or inflates the
 * multi-fragment layout and restores the root fragment class saved in user storage.
 * startRootFragment changes the fragment in the rootFragment container only when a different class
 * is requested. Dialog create and prepare callbacks are handed to the added fragments that
 * implement ActivityCallbacks, and the first one that answers wins. popFragment first removes the
 * dialogs listed in pendingDialogIds, then pops the back stack.
 */
package atws.activity.base;

import atws.app.R;
import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import atws.activity.debug.TestFragment;
import atws.activity.navmenu.NavMenuBlankActivity;
import atws.shared.activity.base.MultiFragmentHost;
import atws.shared.persistent.PersistentState;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.util.BaseUIUtil;

import control.ControlRegistry;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import utils.Logger;

public class MultiFragmentActivity extends BaseFragmentActivity implements MultiFragmentHost {

    /**
     * Fallback root fragment, used when there is no storage or the storage holds no class.
     */
    public static final Class defaultFragmentClass = TestFragment.class;

    /**
     * Raw Vector of dialog ids; clearDialogIds casts every element to Integer, so only Integers
     * may be added.
     */
    public Vector pendingDialogIds = new Vector();

    /**
     * Replaces (or adds) the root fragment with the specific one.
     */
    public static void startRootFragment(AppCompatActivity appCompatActivity, Class fragmentClass) {
        // All debug logging in this class is gated on interactive login.
        if (ControlRegistry.isInteractiveLogin()) Logger.debug("MultiFragmentActivity.startRootFragment() fragmentClass=" + fragmentClass);
        try {
            FragmentManager fragmentManager = appCompatActivity.getSupportFragmentManager();
            List allAddedFragments = fragmentManager.getFragments();
            if (ControlRegistry.isInteractiveLogin()) Logger.debug(" fragments=" + allAddedFragments);
            Fragment rootFragment = fragmentManager.findFragmentById(R.id.rootFragment);
            if (ControlRegistry.isInteractiveLogin()) Logger.debug("  rootFragment=" + rootFragment);

            // Three-way decision: false adds into an empty container, true replaces a fragment of
            // another class, and null means the requested class is already shown and nothing is
            // committed. Example: if the root is TestFragment and TestFragment is requested,
            // replace becomes null.
            Boolean replace = false;
            if (rootFragment == null) {
                replace = false;
            } else {
                boolean sameClass = rootFragment.getClass().equals(fragmentClass);
                if (ControlRegistry.isInteractiveLogin()) Logger.debug("   sameClass=" + sameClass);
                if (!sameClass) {
                    replace = true;
                } else {
                    replace = null;
                }
            }

            if (ControlRegistry.isInteractiveLogin()) Logger.debug("   replace=" + replace);
            if (replace != null) {
                // The fragment is created by reflection through newInstance, so the class needs an
                // accessible no-argument constructor; a failure goes to the catch below.
                Fragment rootFrag = (Fragment) fragmentClass.newInstance();
                if (ControlRegistry.isInteractiveLogin()) Logger.debug("   new fragment created: " + rootFrag);

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // replace is non-null in this branch, so unboxing it cannot throw.
                if (replace) {
                    if (ControlRegistry.isInteractiveLogin()) Logger.debug("  replace fragment in transaction: " + rootFrag);
                    transaction.replace(R.id.rootFragment, rootFrag);
                } else {
                    if (ControlRegistry.isInteractiveLogin()) Logger.debug("  add fragment to transaction: " + rootFrag);
                    transaction.add(R.id.rootFragment, rootFrag);
                }
                // No addToBackStack call, so the root change is not recorded on the back stack;
                // commit is asynchronous, so the fragment is attached after this method returns.
                transaction.commit();
            } else if (ControlRegistry.isInteractiveLogin()) {
                Logger.debug("  no rootFragment change needed");
            }

        } catch (Exception e) {
            // Any exception, from reflection or from the transaction, is logged and swallowed,
            // leaving the current root fragment in place.
            Logger.err("Error creating new Fragment " + fragmentClass + ": " + e, e);
        }
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        // In single-fragment mode this activity shows no content: it hands over to the
        // navigation-menu activity and finishes.
        if (FragmentMode.isSingleFragmentMode()) {
            Logger.log("cfg change -> switch to single fragment mode", true);
            removeAllFragments();
            NavMenuBlankActivity.launch(this);
            finish();
        } else {
            setContentView(R.layout.multi_fragment_activity);

            // restore last fragment kept in the user storage
            PersistentState storage = UserPersistentStorage.getStorageApi();
            // No storage (no user logged in) gives the default class; the null check on the next
            // line also covers storage that holds no class.
            Class lastFragmentClass = storage == null ? defaultFragmentClass : storage.getConfigClass();
            Logger.info("Restoring last fragment: " + storage + " " + lastFragmentClass);
            startRootFragment(this, lastFragmentClass == null ? defaultFragmentClass : lastFragmentClass);
        }
    }

    /**
     * Pops latest fragment from the fragment stack and refreshes new
     * latest fragment.
     */
    @Override
    public void popFragment() {
        // Removes the tracked dialogs before the back stack is touched.
        clearDialogIds();

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        int backStackEntryCount = supportFragmentManager.getBackStackEntryCount();
        if (backStackEntryCount > 0) {
            List fragments = supportFragmentManager.getFragments();
            // Picks the entry at index backStackEntryCount - 1 of the added-fragments list, read
            // before the pop; with two back-stack entries that is fragments.get(1).
            Fragment rootFragment = (Fragment) fragments.get(backStackEntryCount - 1);
            // popBackStack is asynchronous, so onRefresh below runs before the pop has been
            // carried out.
            supportFragmentManager.popBackStack();
            if (rootFragment instanceof ActivityCallbacks) {
                ((ActivityCallbacks) rootFragment).onRefresh();
            }
        }
        // The soft keyboard is hidden whether or not anything was popped.
        BaseUIUtil.hideSoftKeyboard(this);
    }

    @Override
    public Dialog onCreateDialog(int dialogId, Bundle args) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List fragments = fragmentManager.getFragments();
        if (ControlRegistry.isInteractiveLogin()) {
            Logger.debug("onCreateDialog(id=" + dialogId + ") fragments=" + fragments);
        }
        // Each added ActivityCallbacks fragment is asked in list order; null entries and detached
        // fragments are skipped.
        for (Iterator i = fragments.iterator(); i.hasNext();) {
            Fragment f = (Fragment) i.next();
            if ((f != null) && f.isAdded() && (f instanceof ActivityCallbacks)) {
                Dialog dialog = ((ActivityCallbacks) f).createDialog(dialogId, args, this);
                if (dialog != null) {
                    if (ControlRegistry.isInteractiveLogin()) {
                        Logger.debug("got dialog[id=" + dialogId + "] provided by fragment:" + fragments + "; " + dialog);
                    }
                    // The first non-null dialog is returned, and later fragments are not asked.
                    return dialog;
                }
            }
        }
        Logger.warning("requested dialog[id=" + dialogId +"] not created. fragments=" + fragments);
        // No fragment supplied the dialog, so after a warning the id goes to the base activity.
        return super.onCreateDialog(dialogId, args);
    }

    @Override
    public void onPrepareDialog(int dialogId, Dialog dialog, Bundle args) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List fragments = fragmentManager.getFragments();
        if (ControlRegistry.isInteractiveLogin()) {
            Logger.debug("onPrepareDialog(id=" + dialogId + ") fragments=" + fragments);
        }
        for (Iterator i = fragments.iterator(); i.hasNext();) {
            Fragment f = (Fragment) i.next();
            if ((f != null) && f.isAdded() && (f instanceof ActivityCallbacks)) {
                // A true result stops the loop, so later fragments get no callback;
                // super.onPrepareDialog still runs afterwards.
                if (((ActivityCallbacks) f).onDialogResult(dialogId, dialog, args)) {
                    break;
                }
            }
        }
        super.onPrepareDialog(dialogId, dialog, args);
    }

    /**
     * Final, so subclasses cannot change it. removeDialog drops each tracked dialog so that the
     * next request creates it again, and the list is then emptied.
     */
    public final void clearDialogIds() {
        for (Iterator iterator = pendingDialogIds.iterator(); iterator.hasNext(); ) {
            Integer dialogId = (Integer) iterator.next();
            removeDialog(dialogId);
        }
        pendingDialogIds.clear();
    }

    @Override
    public int getThemeRes() {
        return R.style.FragmentActivity;
    }
}

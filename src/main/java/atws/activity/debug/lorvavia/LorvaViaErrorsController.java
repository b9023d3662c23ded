/*
 * Controls a debug screen that lists LorvaVia errors in the host's container and passes a selected
 * error to handleError. A positive alert click, or a back press the base class does not handle,
 * returns to the list. On a fresh start it adds the list fragment under the tag "errors". On
 * restore it finds the "errors" and "alert" fragments by tag and sets itself as their listener
 * again.
 */
package atws.activity.debug.lorvavia;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import atws.activity.lorvavia.LorvaViaAlertFragment;
import atws.activity.lorvavia.LorvaViaFragmentController;
import atws.activity.lorvavia.LorvaViaHostFragment;
import atws.lorvavia.LorvaViaError;

import ibkeymodel.AccountInfo;

public class LorvaViaErrorsController extends LorvaViaFragmentController implements LorvaViaErrorsFragment.ErrorSelectionListener {
    /**
     * Prefix made by AccountInfo.makePrefix and returned by getTransactionPrefix.
     */
    final static public String errorTag = AccountInfo.makePrefix("DBG_ERROR");
    public LorvaViaErrorsFragment errorsFragment;
    public LorvaViaAlertFragment alertFragment;

    public LorvaViaErrorsController(Bundle restoreState, LorvaViaHostFragment host, int containerId) {
        super(restoreState, host, containerId);
        if (restoreState == null) {
            // Create a new errors fragment
            errorsFragment = new LorvaViaErrorsFragment();
            // FragmentTransaction.commit is asynchronous, so the fragment is not yet added when
            // the constructor returns.
            getChildManager()
                    .beginTransaction()
                    .add(containerId, errorsFragment, "errors")
                    .commit();
        } else {
            // Restored from bundle
            FragmentManager mgr = getChildManager();

            // Null if no fragment has this tag; showErrorsFragment then creates one when it is
            // needed.
            errorsFragment = (LorvaViaErrorsFragment) mgr.findFragmentByTag("errors");

            alertFragment = (LorvaViaAlertFragment) mgr.findFragmentByTag("alert");
            if (alertFragment != null) {
                // Restored fragments are new instances, so the listener has to be set again.
                // LorvaViaErrorsFragment keeps its listener only in a plain field.
                alertFragment.setListener(this);
            }
        }

        if (errorsFragment != null) {
            errorsFragment.setListener(this);
        }
    }

    @Override
    public AccountInfo createModel() {
        // This controller supplies no model.
        return null;
    }

    @Override
    public void onResumeHost() {

    }

    @Override
    public void onHostPause() {

    }

    @Override
    public BackPressedResult handleBackPressed() {
        BackPressedResult result = super.handleBackPressed();

        // If the list is already showing, the base result stays unhandled so the host can go back.
        // Otherwise the list is shown and the press is consumed.
        if (!result.m_handled) {
            if (errorsFragment != null && errorsFragment.isAdded()) {
                return result;
            }

            showErrorsFragment();
            return BackPressedResult.HANDLED_AND_NOTBACK;
        }

        return result;
    }

    @Override
    public String getTransactionPrefix() {
        return errorTag;
    }

    @Override
    public void onPositiveClick(int id) {
        // A positive click returns to the list; a negative click does nothing.
        showErrorsFragment();
    }

    @Override
    public void onNegativeClick(int id) {

    }

    @Override
    public void onErrorSelected(LorvaViaError error) {
        handleError(error);
    }

    public final void showErrorsFragment() {
        // Created here when the constructor found no restored list fragment.
        if (errorsFragment == null) {
            errorsFragment = new LorvaViaErrorsFragment();
            errorsFragment.setListener(this);
        }
        showFragment(errorsFragment, "errors");
    }
}

package atws.shared.activity.launcher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import atws.shared.activity.base.BaseSubscription;

import common.ILogger;

/**
 * The app's dialog fragments: a dialog builds its view in onCreateDialogView (or createDialogView)
 * and sets it up in onDialogViewCreated; onCreate runs through onCreateGuarded and
 * onCreateDialogFragment. A failure while creating is logged and closes the dialog instead of
 * crashing the screen.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    private ILogger m_logger;

    /** The dialog's name in the log. */
    public String getDialogName() {
        return fragmentName();
    }

    public String fragmentName() {
        return getLabel();
    }

    public String getLabel() {
        return getClass().getSimpleName();
    }

    public ILogger logger() {
        if (m_logger == null) {
            m_logger = BaseSubscription.taggedLogger(getDialogName());
        }
        return m_logger;
    }

    private boolean m_creating;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (m_creating) {
            return; // onCreateGuarded called super.onCreate: the fragment is created already
        }
        super.onCreate(savedInstanceState);
        m_creating = true;
        try {
            onCreateGuarded(savedInstanceState);
        } catch (RuntimeException e) {
            logger().err(".onCreate failed", e);
            dismissAllowingStateLoss();
        } finally {
            m_creating = false;
        }
    }

    /** onCreate's body, after the fragment itself is created. */
    public void onCreateGuarded(Bundle savedInstanceState) {
        onCreateDialogFragment(savedInstanceState);
    }

    public void onCreateDialogFragment(Bundle savedInstanceState) {
    }

    public View onCreateDialogView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createDialogView(inflater, container, savedInstanceState);
    }

    public View createDialogView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onDialogViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = onCreateDialogView(inflater, container, savedInstanceState);
        return v != null ? v : super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onDialogViewCreated(view, savedInstanceState);
    }
}

package atws.shared.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import atws.activity.base.ActivityCallbacks;
import atws.shared.activity.base.BaseSubscription;

import common.ILogger;

/**
 * The bottom sheets of the app: a sheet builds its content in createContentView and opens fully
 * expanded. Errors while building the content are logged instead of crashing the screen.
 */
public class TwsBottomSheetDialogFragment extends BottomSheetDialogFragment {

    private ILogger m_logger;

    public String loggerName() {
        return getClass().getSimpleName();
    }

    public String logName() {
        return loggerName();
    }

    public ILogger logger() {
        if (m_logger == null) {
            m_logger = BaseSubscription.taggedLogger(logName());
        }
        return m_logger;
    }

    /** The sheet's child pages are shown or hidden with it. */
    public void setChildrenVisible(boolean flag) {
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof ActivityCallbacks) {
                ((ActivityCallbacks) child).setChildrenVisible(flag);
            }
        }
    }

    /** The sheet's name in the screen reports (its class name unless it says otherwise). */
    public String getScreenName() {
        return getClass().getSimpleName();
    }

    /**
     * The sheet's content; one of the five factories is overridden.
     */
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public View inflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View v = createContentView(inflater, container, savedInstanceState);
            if (v == null) {
                v = onCreateContentView(inflater, container, savedInstanceState);
            }
            if (v == null) {
                v = createView(inflater, container, savedInstanceState);
            }
            if (v == null) {
                v = onCreateViewGuarded(inflater, container, savedInstanceState);
            }
            if (v == null) {
                v = inflateLayout(inflater, container, savedInstanceState);
            }
            return v != null ? v : super.onCreateView(inflater, container, savedInstanceState);
        } catch (RuntimeException e) {
            logger().err(".onCreateView failed", e);
            return new FrameLayout(inflater.getContext());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog instanceof BottomSheetDialog) {
            BottomSheetBehavior<FrameLayout> behavior = ((BottomSheetDialog) dialog).getBehavior();
            behavior.setSkipCollapsed(true);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /** The sheet's content: the view that createContentView made. */
    public View contentView() {
        return requireView();
    }

    /**
     * The content is taller than the part of the sheet that shows while it is collapsed, so the
     * sheet has to expand to show all of it.
     */
    public boolean isExpansionRequired() {
        Dialog dialog = getDialog();
        View content = getView();
        if (!(dialog instanceof BottomSheetDialog) || content == null) {
            return false;
        }
        BottomSheetBehavior<FrameLayout> behavior = ((BottomSheetDialog) dialog).getBehavior();
        return behavior.getState() != BottomSheetBehavior.STATE_EXPANDED && content.getHeight() > behavior.getPeekHeight();
    }

    public boolean isExpandNeeded() {
        return isExpansionRequired();
    }

    /**
     * Shows a managed dialog of the host activity.
     */
    public void showDialog(int dialogId) {
        Activity a = getActivity();
        if (a != null && !a.isFinishing()) {
            a.showDialog(dialogId);
        }
    }

    /**
     * Closes the sheet, also after its activity saved its state.
     */
    public void dismissSafely() {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }
}

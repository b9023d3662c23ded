/*
 * Base for full-screen intro dialogs that can't be cancelled, show at most one copy per tag, and
 * tell the connection options when they are dismissed.
 */
package atws.shared.msg;

import dialogs.DialogStateListener;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import atws.activity.base.RequestCodeHost;
import atws.shared.activity.launcher.BaseDialogFragment;
import atws.shared.util.BaseUIUtil;

import control.ControlRegistry;

public abstract class BaseCryptoIntroDialogFragment extends BaseDialogFragment implements DialogStateListener {

    @Override
    public void showIfNotShown(FragmentManager fm) {
        // The tag lookup keeps a second copy from being added while one is already in the fragment
        // manager.
        if (fm.findFragmentByTag(dialogTag()) == null) {
            asDialogFragment().show(fm, dialogTag());
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after the dismissal; the hosting activity must implement RequestCodeHost, or the
        // cast fails.
        ControlRegistry.getInstance().getConnectionOptions().onDialogDismissed((RequestCodeHost) getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        BaseUIUtil.makeFullScreenDialog(dialog, requireActivity());
        return dialog;
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }
}

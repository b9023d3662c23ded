package atws.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.dialogs.DialogItem;

/** Shows a queued plain alert (title, message, buttons) as a dialog fragment. */
public class GenericAlertDialogFragment extends DialogFragment {

    private DialogItem.DialogItemBuilder m_item;

    public static GenericAlertDialogFragment newInstance(DialogItem.DialogItemBuilder item) {
        GenericAlertDialogFragment fragment = new GenericAlertDialogFragment();
        fragment.m_item = item;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        // Recreated after a process death the actions are gone: the dialog is not shown again.
        if (m_item == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
            return builder.create();
        }
        builder.setTitle(m_item.title()).setMessage(m_item.message());
        if (m_item.positiveText() != null) {
            builder.setPositiveButton(m_item.positiveText(), (d, w) -> run(m_item.onPositive()));
        }
        if (m_item.negativeText() != null) {
            builder.setNegativeButton(m_item.negativeText(), (d, w) -> run(m_item.onNegative()));
        }
        return builder.create();
    }

    private static void run(Runnable action) {
        if (action != null) {
            action.run();
        }
    }
}

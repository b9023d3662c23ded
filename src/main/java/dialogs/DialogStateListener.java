package dialogs;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A dialog fragment that is shown once: showIfNotShown adds it under its tag only when no
 * fragment with that tag is there yet.
 */
public interface DialogStateListener {

    void showIfNotShown(FragmentManager fm);

    default String dialogTag() {
        return getClass().getName();
    }

    default DialogFragment asDialogFragment() {
        return (DialogFragment) this;
    }
}

/*
 * Embeds a new BulletinDetailsFragment as the dialog's content and, once the view exists, marks it
 * selected so it can schedule displays and hands itself over as the dialog that the fragment's
 * finish button dismisses.
 */
package atws.activity.bulletin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import atws.shared.ui.DismissableDialog;
import atws.shared.ui.SingleFragmentDialog;

/**
 * Dialog which embed the <code>BulletinDetailsFragment</code> as a content fragment.
 */
public class BulletinFragmentDialog extends SingleFragmentDialog implements DismissableDialog {
    @Override
    public Fragment createFragment(FragmentManager fm) {
        return new BulletinDetailsFragment();
    }

    @Override
    public String getFragmentName() {
        return "Bulletins Fragment";
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The casts assume the content fragment is the BulletinDetailsFragment built by
        // createFragment.
        View view = super.createView(inflater, container, savedInstanceState);
        ((BulletinDetailsFragment) getContentFragment()).setSelected(true);
        ((BulletinDetailsFragment) getContentFragment()).setDialog(this);
        return view;
    }
}

package atws.shared.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import atws.app.R;

/**
 * A dialog that shows one fragment (made by createFragment) as its content.
 */
public abstract class SingleFragmentDialog extends DialogFragment {

    public abstract Fragment createFragment(FragmentManager fm);

    /** The tag of the content fragment. */
    public abstract String getFragmentName();

    public Fragment getContentFragment() {
        return getChildFragmentManager().findFragmentByTag(getFragmentName());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }

    /** The content frame, with the content fragment in it (made once, kept on re-creation). */
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(R.id.single_fragment_dialog_content);
        FragmentManager fm = getChildFragmentManager();
        if (fm.findFragmentByTag(getFragmentName()) == null) {
            fm.beginTransaction().add(R.id.single_fragment_dialog_content, createFragment(fm), getFragmentName()).commitNow();
        }
        return frame;
    }
}

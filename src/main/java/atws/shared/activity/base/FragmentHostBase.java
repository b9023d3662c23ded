package atws.shared.activity.base;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * An activity that shows its page as a main fragment.
 */
public interface FragmentHostBase {
    /** The main fragment, or null while none is registered. */
    Fragment getHostFragment();

    /** The views of the toolbars that carry the tag, at most one a toolbar. */
    List findToolbarViewsByTag(String tag);

    /** A new intent reached the host; the main fragment takes its extras. */
    default void onNewIntentHandled(Intent intent) {
    }
}

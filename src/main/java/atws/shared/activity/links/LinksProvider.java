package atws.shared.activity.links;

import android.app.Activity;

/**
 * The screen part that shows a section's server links (BaseLinksLogic): whether it can show them now, its
 * activity, and the call that tells it the links changed.
 */
public interface LinksProvider {
    boolean canShowLinks();

    Activity getActivity();

    void onLinksChanged();
}

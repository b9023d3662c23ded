package linkbinding;

import android.view.View;

import access.AccessRightHelper;
import links.LinksDescriptor;
import links.VideoLinkCallback;

/**
 * Binds a menu button that opens one of the user's links (LinksDescriptor): the click runs the
 * listener, and the links of the descriptor's type are asked for when they haven't come yet, so the
 * access right the click checks is known by then.
 */
public final class ClickBinder {

    private ClickBinder() {
    }

    /** A layout without the button is skipped. */
    public static void bind(View parent, int viewId, LinksDescriptor link, View.OnClickListener listener) {
        View button = parent.findViewById(viewId);
        if (button == null) {
            return;
        }
        button.setOnClickListener(listener);
        if (link.isUarApplicable() && AccessRightHelper.INSTANCE.getRights(link.linkType()) == null) {
            AccessRightHelper.INSTANCE.request(link.linkType(), new VideoLinkCallback() { });
        }
    }
}

package impactfyi;

import androidx.fragment.app.Fragment;

import atws.shared.fyi.FyiActivityHost;
import atws.shared.fyi.FyiPagerAdapter;
import atws.shared.fyi.NotificationMode;

/**
 * The Impact notification screen's one page: the notifications list.
 */
public class ImpactNotificationLogic extends FyiPagerAdapter {

    public ImpactNotificationLogic(Fragment fragment, FyiActivityHost host) {
        super(fragment, host, NotificationMode.FYI);
    }
}

package atws.shared.fyi;

import atws.activity.base.ActivityCallbacks;

/**
 * A notification screen with bulletin and push pages besides the notifications list.
 */
public interface FyiPageHost extends FyiActivityHost {
    ActivityCallbacks getPushFragment();

    ActivityCallbacks createBulletinFragment();
}

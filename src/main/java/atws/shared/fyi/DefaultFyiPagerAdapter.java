package atws.shared.fyi;

import androidx.fragment.app.Fragment;

/**
 * The notification screen's pages: the notifications list, the bulletins and the push messages.
 */
public class DefaultFyiPagerAdapter extends FyiPagerAdapter {
    private final FyiPageHost m_host;

    public DefaultFyiPagerAdapter(Fragment fragment, FyiPageHost host) {
        super(fragment, host, NotificationMode.FYI, NotificationMode.BULLETIN, NotificationMode.TWS_PUSH);
        m_host = host;
    }

    @Override
    public Fragment createPage(NotificationMode mode) {
        switch (mode) {
            case BULLETIN:
                return (Fragment) m_host.createBulletinFragment();
            case TWS_PUSH:
                return (Fragment) m_host.getPushFragment();
            default:
                return super.createPage(mode);
        }
    }
}

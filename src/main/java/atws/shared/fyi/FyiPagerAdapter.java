package atws.shared.fyi;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.Arrays;
import java.util.List;

import atws.app.R;
import resources.ResourceStrings;

/**
 * The pages of the notification screen, one per mode in the order given. The FYI page is the
 * host's notifications list (FyiActivityHost.getBaseActivity).
 */
public abstract class FyiPagerAdapter extends FragmentStateAdapter {
    private final List<NotificationMode> m_modes;
    private final FyiActivityHost m_host;

    public FyiPagerAdapter(Fragment fragment, FyiActivityHost host, NotificationMode... modes) {
        super(fragment);
        m_host = host;
        m_modes = Arrays.asList(modes);
    }

    /** The fragment of the page that shows this mode. */
    public Fragment createPage(NotificationMode mode) {
        return (Fragment) m_host.getBaseActivity();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return createPage(m_modes.get(position));
    }

    @Override
    public int getItemCount() {
        return m_modes.size();
    }

    /** The position of the mode's page; -1 when there is none. */
    public int getModePosition(NotificationMode mode) {
        return m_modes.indexOf(mode);
    }

    /** The mode of the page at this position; null outside the pages. */
    public NotificationMode getModeAt(int position) {
        return position >= 0 && position < m_modes.size() ? m_modes.get(position) : null;
    }

    public CharSequence getPageTitle(int position) {
        NotificationMode mode = getModeAt(position);
        if (mode == null) {
            return null;
        }
        switch (mode) {
            case BULLETIN:
                return ResourceStrings.getString(R.string.BULLETINS);
            case TWS_PUSH:
                return ResourceStrings.getString(R.string.TWS_PUSH);
            default:
                return ResourceStrings.getString(R.string.FYI);
        }
    }
}

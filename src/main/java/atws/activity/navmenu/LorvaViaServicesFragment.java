package atws.activity.navmenu;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

/**
 * The authenticator's status line in the drawer header. The authenticator's engine is not part of this program
 * (see README), so there is no status to show: the line stays hidden.
 */
public final class LorvaViaServicesFragment {

    private LorvaViaServicesFragment() {
    }

    public static void setup(TextView status, FragmentManager fragmentManager) {
        update(status);
    }

    public static void update(TextView status) {
        status.setVisibility(View.GONE);
    }
}

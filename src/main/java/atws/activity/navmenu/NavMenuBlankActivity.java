package atws.activity.navmenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import atws.activity.base.BaseActivity;
import atws.shared.util.IntentUtils;

/**
 * The empty screen at the bottom of the stack that carries only the navigation menu: the stack
 * collapses to it before a menu item's screen opens on top. Shown with no collapse pending (at
 * its start, or back from a menu item's screen), it opens the main screen on top of itself.
 */
public class NavMenuBlankActivity extends BaseActivity {

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, NavMenuBlankActivity.class));
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        setContentView(new FrameLayout(this));
    }

    private boolean collapsedTo;

    @Override
    public void onStart() {
        collapsedTo = isCollapsing();
        super.onStart();
    }

    @Override
    public void onResumeGuarded() {
        if (!collapsedTo) {
            startActivity(IntentUtils.createMainIntent(this));
        }
    }
}

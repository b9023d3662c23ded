package atws.activity.navmenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import atws.activity.base.BaseActivity;

/**
 * The empty screen at the bottom of the stack that carries only the navigation menu: the stack
 * collapses to it before a menu item's screen opens on top.
 */
public class NavMenuBlankActivity extends BaseActivity {

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, NavMenuBlankActivity.class));
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        setContentView(new FrameLayout(this));
    }
}

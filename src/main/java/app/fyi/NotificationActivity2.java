package app.fyi;

import atws.activity.base.FragmentHostActivity;

/** The notifications screen: a host of the notifications fragment (regular and impact). */
public abstract class NotificationActivity2 extends FragmentHostActivity {

    /** Whether the toolbar carries the page menu. */
    public boolean hasToolbarMenu() {
        return true;
    }

    /** Back to the first notifications page: the page asked for by the intent is forgotten. */
    public void openHome() {
        getIntent().removeExtra("atws.fyi.notification_mode");
    }
}

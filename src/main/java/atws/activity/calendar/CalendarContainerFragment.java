/*
 * Frames a CalendarFragment child, built from the same arguments, in a container that can show an
 * account selector. Whether the selector shows is decided once on fresh creation, saved under
 * accountSelectorKey, and read back on recreation instead of being recomputed. Account changes and
 * the login watermark are disabled, and activity events go to the child when one exists.
 */
package atws.activity.calendar;

import android.app.Activity;
import android.os.Bundle;

import atws.activity.melneno.restapiwebapp.common.ContainerForWebAppWithAccountSelector;

import common.StringUtils;

import melneno.BackgroundTaskRunner;
import melneno.RestWebAppName;

/**
 * Container fragments for ensure Calendar displayed in shared base frame
 * that may show account selector widget
 */
public class CalendarContainerFragment extends ContainerForWebAppWithAccountSelector<CalendarFragment> {
    public final String accountSelectorKey = "Calendar.Show.Account.Selector";
    public boolean showAccountSelector;

    @Override
    public void onCreateGuarded2(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // On recreation the saved flag wins, defaulting to false when the key is absent.
            showAccountSelector = savedInstanceState.getBoolean(accountSelectorKey, false);
        } else {
            Bundle args = getArguments();
            String url = args != null ? args.getString("atws.impact.web.relativeurl", null) : null;
            // show account selector only when calendar is opened without a relative url
            showAccountSelector = BackgroundTaskRunner.findTask(RestWebAppName.CALENDAR) != null && StringUtils.isEmpty(url);
        }
        super.onCreateGuarded2(savedInstanceState);
    }

    @Override
    public void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        outState.putBoolean(accountSelectorKey, showAccountSelector);
    }

    @Override
    public boolean isLoginTypeWatermarkShown() {
        return false;
    }

    @Override
    public boolean isSelectorEnabled2() {
        return showAccountSelector;
    }

    @Override
    public boolean handleActivityEvent(Activity activity) {
        // Before the child exists, the event is reported as unhandled.
        if (childFragment != null) {
            return childFragment.handleActivityEvent(activity);
        }
        return false;
    }

    @Override
    public boolean isAccountChangeAllowed() {
        return false;
    }

    @Override
    public CalendarFragment createChildFragment() {
        return CalendarFragment.newInstance(getArguments());
    }

    @Override
    public long getAllocationMask() {
        return 2L;
    }
}

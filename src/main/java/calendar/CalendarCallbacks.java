package calendar;

import android.app.Activity;

/** The calendar screen, as its page reaches it: alerts, the contract search and its title. */
public interface CalendarCallbacks {
    void showAlert(String title, String msg, long conidex);

    /** The page asks for a contract: the screen opens the contract search. */
    boolean handleActivityEvent(Activity activity);

    boolean shouldShowBack();

    void updateTitleOnUiThread();
}

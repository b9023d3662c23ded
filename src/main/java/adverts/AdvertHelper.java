package adverts;

import android.app.Dialog;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import analytics.Analytics2;

/**
 * Ties an in-app ad's screens to its key: the dialog that shows the ad and the buttons the user
 * answers it with are logged under that key (analytics), so shown and tapped ads can be counted.
 */
public final class AdvertHelper {

    private AdvertHelper() {
    }

    /** The ad of key is logged as shown each time the dialog shows. */
    public static void attachToDialog(Dialog dialog, String key) {
        dialog.setOnShowListener(d -> Analytics2.logEvent(key + ".shown"));
    }

    /**
     * A click on the view is logged as the ad's answer. The view keeps its own click listener (set
     * before or after): the click is seen through the accessibility event every click sends.
     */
    public static void attachToView(View view, String key) {
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                    Analytics2.logAction(key + ".clicked");
                }
                super.sendAccessibilityEvent(host, eventType);
            }
        });
    }
}

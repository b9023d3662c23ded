package scanner;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import atws.activity.base.ActivityCallbacks;

/**
 * The screen a scanners list (ScannersListController) is shown in: its activity, the page's
 * subscription and the screen's callbacks; it starts the list's activities for their results
 * (handed back to ScannersListController.handleActivityResult) and gives the list its context menu.
 */
public interface ScannerPageHost {
    Activity getActivity();

    ScannerPage getScannerPage();

    ActivityCallbacks getActivityCallbacks();

    void startActivityForResult(Intent intent, int requestCode);

    void registerForContextMenu(View view);
}

package scanner;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import atws.shared.activity.base.BaseSubscription;

/**
 * The screen a scanner's controller (ScannerController) works in: its activity and the intent
 * that names the scanner, the list the results show in, and the screen's subscription, which the
 * host creates for the scanner's presenter when it has none yet.
 */
public interface ScannerHost {
    Activity getActivity();

    Intent getIntent();

    ListView getListView();

    BaseSubscription getSubscription();

    ScannerListener createModel(ScannerPresenter presenter);
}

/*
 * Lists what the parts of a contract details screen need from their host: a context, navigation,
 * subscription state and registry, a progress indicator, and starting activities, optionally for a
 * result.
 */
package atws.activity.contractdetails;

import android.content.Context;
import android.content.Intent;

import atws.shared.activity.base.ActivityResultHandler;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.FragmentStateMask;

public interface ContractDetailsHost {
    Context getContext();

    FragmentStateMask getNavigator();

    BaseSubscription.SubscriptionKey getSubscriptionStatus();

    ActivityResultHandler getSubscriptionRegistry();

    void showProgress(boolean visible);

    void startActivity(Intent intent);

    void startActivityForResult(Intent intent, int requestCode);
}

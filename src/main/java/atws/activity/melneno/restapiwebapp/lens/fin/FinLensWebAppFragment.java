/*
 * Fin lens web fragment that keeps the Impact lens fragment's behaviour. It creates a
 * FinLensSubscription tied to the account that is current when the subscription is made, and it
 * reports its own title and fragment name.
 */
package atws.activity.melneno.restapiwebapp.lens.fin;

import android.os.Bundle;

import atws.activity.melneno.restapiwebapp.lens.impact.ImpLensWebAppFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.WebAppContext;

import control.AppType;
import control.ControlRegistry;

import resources.ResourceStrings;

import finlens.FinLensSubscription;

public class FinLensWebAppFragment extends ImpLensWebAppFragment<FinLensSubscription> {

    public static FinLensWebAppFragment newInstance(Bundle bundle) {
        FinLensWebAppFragment fragment = new FinLensWebAppFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getTitle() {
        // string resource id
        return AppType.impact() ? "" : ResourceStrings.getString(2132083753);
    }

    @Override
    public FinLensSubscription createSubscription(BaseSubscription.SubscriptionKey key, WebAppContext wac) {
        return new FinLensSubscription(key, wac, ControlRegistry.instance().currentAccount());
    }

    @Override
    public String getFragmentName() {
        return "FinLensWebAppFragment";
    }
}

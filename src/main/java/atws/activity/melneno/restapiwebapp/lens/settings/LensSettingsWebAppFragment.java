/*
 * Concrete lens settings fragment that picks its settings subscription by lens. The Fin lens gets
 * FinLensSettingsSubscription, and any other result of getLens, including null, gets
 * ImpLensSettingsSubscription.
 */
package atws.activity.melneno.restapiwebapp.lens.settings;

import android.os.Bundle;

import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.Lens;
import atws.shared.web.WebAppContext;

import finlens.FinLensSettingsSubscription;
import implens.ImpLensSettingsSubscription;

import lens.LensSettingsSubscription;

public class LensSettingsWebAppFragment extends BaseLensSettingsWebAppFragment<LensSettingsSubscription> {

    public static LensSettingsWebAppFragment newInstance(Bundle bundle) {
        LensSettingsWebAppFragment fragment = new LensSettingsWebAppFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public LensSettingsSubscription createSubscription(BaseSubscription.SubscriptionKey key, WebAppContext wac) {
        // getLens reads the lens code name from the web app context, so that context must already
        // be available when the subscription is created.
        return getLens() == Lens.FIN
                ? new FinLensSettingsSubscription(key, wac)
                : new ImpLensSettingsSubscription(key, wac);
    }

    @Override
    public String getFragmentName() {
        return "LensSettingsWebAppFragment";
    }
}

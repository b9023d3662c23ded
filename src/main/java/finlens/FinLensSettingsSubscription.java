package finlens;

import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.Lens;
import atws.shared.web.WebAppContext;

import lens.LensSettingsSubscription;

/** The settings page of the financial lens. */
public class FinLensSettingsSubscription extends LensSettingsSubscription {
    public FinLensSettingsSubscription(BaseSubscription.SubscriptionKey key, WebAppContext wac) {
        super(key, wac);
    }

    @Override
    public Lens getLens() {
        return Lens.FIN;
    }
}

package implens;

import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.Lens;
import atws.shared.web.WebAppContext;

import lens.LensSettingsSubscription;

/** The settings page of the impact lens. */
public class ImpLensSettingsSubscription extends LensSettingsSubscription {
    public ImpLensSettingsSubscription(BaseSubscription.SubscriptionKey key, WebAppContext wac) {
        super(key, wac);
    }

    @Override
    public Lens getLens() {
        return Lens.IMP;
    }
}

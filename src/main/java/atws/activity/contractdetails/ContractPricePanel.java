package atws.activity.contractdetails;

import android.app.Activity;
import android.view.View;

/**
 * The price panel of the legacy contract details screen: the collapsing header shows the model's
 * contract, with live market data (the snapshot button is for screens without it).
 */
public class ContractPricePanel extends PricePanelViewModel {
    public final ContractDetailsModel model;

    public ContractPricePanel(Activity activity, View collapsingLayout, ContractDetailsModel model) {
        super(activity, collapsingLayout, model.getContract(), true);
        this.model = model;
    }
}

/*
 * Options greeks section that, once its view exists, finds the greek view and attaches help to the
 * widget header. It then draws every record through that view and never hides its content.
 */
package atws.impact.contractdetails3.sections;

import atws.app.R;
import android.os.Bundle;
import android.view.View;

import atws.shared.ui.ImpactOptionGreekView;
import atws.shared.util.UserSettings;

import control.Record;

import org.json.JSONException;

import columns.ActionBarConfig;

public class ContractDetailsGreeksFragment extends BaseMarketDataFragment {

    public ImpactOptionGreekView greekView;

    public ActionBarConfig getActionBarConfig() {
        return ImpactOptionGreekView.ACTION_BAR_CONFIG;
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        // updateMarketData relies on this lookup having run; the base class calls it only while
        // the fragment is resumed.
        greekView = view.findViewById(R.id.market_details_opt_greek_view);
        UserSettings.attachHelp(view.findViewById(R.id.widget_header), "options_greeks");
    }

    @Override
    public boolean isMarketDataHidden() {
        return false;
    }

    @Override
    public void updateMarketData(Record record) {
        greekView.bind(record);
    }

    @Override
    public String loggerName() {
        return "ContractDetailsGreeksFragment";
    }
}

/*
 * Contract-details section for the option profit and performance view, adapting
 * ImpactOptPerfDetailFragment to ContractDetailsView. Its section config is read from the
 * arguments through a holder created on attach. Its layout, however, is a fixed grid rather than
 * the config's layout, and its title is the config's code name. Each record change passes the
 * record's position to updatePosition as an integer.
 */
package atws.impact.contractdetails3.sections;

import atws.app.R;
import impact.contractdetails.TextHolder;

import app.details.views.SectionDescriptorHolder;

import atws.impact.contractdetails3.config.SectionConfig;
import atws.impact.options.details.ImpactOptPerfDetailFragment;
import atws.shared.util.UserSettings;

import contractdetails.ContractDetailsView;

import control.Record;

import portfolio.PositionUtils;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ContractDetailsOptPerfDetailFragment extends ImpactOptPerfDetailFragment implements ContractDetailsView {

    public SectionDescriptorHolder sectionProvider;

    @Override
    public void onRecordChanged(Record record) {
        // The position defaults to 1 and stays 1 for a null or non-numeric string. A string that
        // PositionUtils.isNumber accepts but Integer.parseInt rejects is logged and also gives 1.
        // For example, "5" gives 5 and null gives 1.
        String position = record.getPosition();
        int positionInt = 1;
        if (position != null) {
            if (PositionUtils.isNumber(position)) {
                try {
                    positionInt = Integer.parseInt(position);
                } catch (NumberFormatException e) {
                    getLogger().err(".updateUiFromRecord. Can't parse position to integer. Position string: " + position);
                }
            }
        }
        updatePosition(positionInt);
    }

    @Override
    public void onAttachGuarded2(Context context) {
        super.onAttachGuarded2(context);
        sectionProvider = new SectionDescriptorHolder(getArguments());
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the fixed profit-probability grid, not attached to the container, ignoring the
        // config's layout id, and attaches help to its label.
        View view = inflater.inflate(R.layout.market_details_profit_probability_grid, container, false);
        UserSettings.attachHelp(view.findViewById(R.id.profit_probability_label), "options_profit_probability_performance_graph");
        return view;
    }

    @Override
    public void applyLayout(TextHolder listener) {

    }

    @Override
    public String getTitle() {
        SectionConfig config = getConfig();
        return config != null ? config.getCodeName() : null;
    }

    @Override
    public String loggerName() {
        return "ContractDetailsOptPerfDetailFragment";
    }

    @Override
    public SectionConfig getConfig() {
        return sectionProvider != null ? sectionProvider.getSectionDescriptor() : null;
    }
}

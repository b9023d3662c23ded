package atws.activity.contractdetails2;

import atws.app.R;
import resources.ResourceStrings;

import android.view.ViewGroup;

import app.contract.Contract;

import atws.shared.persistent.SectionDescriptor;

import java.util.Arrays;
import java.util.List;

/** An option's terms: its underlying, expiry, days left and multiplier, with its delta. */
public class OptionStatisticsSection extends FieldsCdSection {
    public static final List<ContractDetailsMarketField> FIELDS = Arrays.asList(ContractDetailsMarketField.UNDERLYING, ContractDetailsMarketField.EXPIRY, ContractDetailsMarketField.DAYS_TO_EXPIRY, ContractDetailsMarketField.MULTIPLIER, ContractDetailsMarketField.DELTA);

    public OptionStatisticsSection(ViewGroup container, ContractDetailsHost host, Contract contract) {
        super(SectionDescriptor.OPTION_SECTIONS.getKey() + ".statistics", ResourceStrings.getString(R.string.CD_OPTION_STATISTICS), container, host, contract);
    }

    @Override
    public List<ContractDetailsMarketField> fields() {
        return FIELDS;
    }
}

package atws.activity.contractdetails2;

import atws.app.R;
import resources.ResourceStrings;

import android.view.ViewGroup;

import app.contract.Contract;

import atws.shared.persistent.SectionDescriptor;

import java.util.Arrays;
import java.util.List;

/** An option's implied volatility. */
public class OptionVolatilitySection extends FieldsCdSection {
    public static final List<ContractDetailsMarketField> FIELDS = Arrays.asList(ContractDetailsMarketField.IMPLIED_VOL);

    public OptionVolatilitySection(ViewGroup container, ContractDetailsHost host, Contract contract) {
        super(SectionDescriptor.OPTION_SECTIONS.getKey() + ".volatility", ResourceStrings.getString(R.string.IMPLIED_VOLATILITY), container, host, contract);
    }

    @Override
    public List<ContractDetailsMarketField> fields() {
        return FIELDS;
    }
}

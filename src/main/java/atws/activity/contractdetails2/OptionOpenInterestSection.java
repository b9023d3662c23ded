package atws.activity.contractdetails2;

import atws.app.R;
import resources.ResourceStrings;

import android.view.ViewGroup;

import app.contract.Contract;

import atws.shared.persistent.SectionDescriptor;

import java.util.Arrays;
import java.util.List;

/** An option's open interest beside the day's volume. */
public class OptionOpenInterestSection extends FieldsCdSection {
    public static final List<ContractDetailsMarketField> FIELDS = Arrays.asList(ContractDetailsMarketField.OPEN_INTEREST, ContractDetailsMarketField.VOLUME);

    public OptionOpenInterestSection(ViewGroup container, ContractDetailsHost host, Contract contract) {
        super(SectionDescriptor.OPTION_SECTIONS.getKey() + ".open_interest", ResourceStrings.getString(R.string.CD_FIELD_OPEN_INTEREST), container, host, contract);
    }

    @Override
    public List<ContractDetailsMarketField> fields() {
        return FIELDS;
    }
}

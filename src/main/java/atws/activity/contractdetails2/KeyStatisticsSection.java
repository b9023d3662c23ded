package atws.activity.contractdetails2;

import android.view.ViewGroup;

import app.contract.Contract;

import atws.shared.persistent.SectionDescriptor;

import java.util.Arrays;
import java.util.List;

/** The stock's key statistics: the day's open, high, low and close, its volume against the average, and the 52-week range. */
public class KeyStatisticsSection extends FieldsCdSection {
    public static final List<ContractDetailsMarketField> FIELDS = Arrays.asList(ContractDetailsMarketField.OPEN, ContractDetailsMarketField.HIGH, ContractDetailsMarketField.LOW, ContractDetailsMarketField.CLOSE, ContractDetailsMarketField.VOLUME, ContractDetailsMarketField.AVG_VOLUME, ContractDetailsMarketField.WEEK52_HIGH, ContractDetailsMarketField.WEEK52_LOW);

    public KeyStatisticsSection(ViewGroup container, ContractDetailsHost host, Contract contract) {
        super(SectionDescriptor.KEY_STATISTICS, container, host, contract);
    }

    @Override
    public List<ContractDetailsMarketField> fields() {
        return FIELDS;
    }
}

package atws.activity.contractdetails2;

import android.view.ViewGroup;

import app.contract.Contract;

import atws.shared.persistent.SectionDescriptor;

import java.util.Arrays;
import java.util.List;

/** The stock's company figures: market capitalisation, P/E ratio, dividend yield, shortable shares and their fee rate. */
public class StockInfoSection extends FieldsCdSection {
    public static final List<ContractDetailsMarketField> FIELDS = Arrays.asList(ContractDetailsMarketField.MARKET_CAP, ContractDetailsMarketField.PE_RATIO, ContractDetailsMarketField.DIVIDEND_YIELD, ContractDetailsMarketField.SHORTABLE_SHARES, ContractDetailsMarketField.FEE_RATE);

    public StockInfoSection(ViewGroup container, ContractDetailsHost host, Contract contract) {
        super(SectionDescriptor.STOCK_INFO, container, host, contract);
    }

    @Override
    public List<ContractDetailsMarketField> fields() {
        return FIELDS;
    }
}

package scanner2;

import app.contract.CommissionInfo;
import app.contract.ConidExchange;

import app.contract.Contract;

import scanner.ScanResult;

import rows.QuoteRowItem;

/**
 * Table row built from one scan result; its contract supplies the conid/exchange pair.
 */
public class ScannerRow extends QuoteRowItem {

    public ScannerRow(ScanResult row) {
        super(buildModel(row));

        setDateTextValue(row);
    }

    /**
     * The commission info symbol fills both symbol and localSymbol.
     */
    public static Contract buildModel(ScanResult row) {
        CommissionInfo commissionInfo = row.commissionInfo();
        return new Contract.ContractDetailsLaunchBuilder(row.contractId())
                .symbol(commissionInfo.symbol())
                .companyName(commissionInfo.companyName())
                .exchange(row.exchange())
                .currency(row.currency())
                .localSymbol(commissionInfo.symbol())
                .derivativeDetails(row.expiry(), row.strike(), row.right(), row.multiplier())
                .tradingClass(commissionInfo.tradingClass())
                .secType(row.secType())
                .build();
    }

    @Override
    public String conidExString() {
        // Returns an empty string, not null, when there is no contract or it has no
        // conid/exchange.
        ConidExchange conidExchange = conidExchange();
        return conidExchange != null ? conidExchange.encoded() : "";
    }

    @Override
    public boolean providesConidExchange() {
        return true;
    }

    @Override
    public ConidExchange conidExchange() {
        Contract contract = contract();
        return contract != null && contract.hasConidExchange() ?
                contract.conidExchange() : null;
    }
}

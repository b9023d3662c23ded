/*
 * Wraps one scan result as a quote table row. The constructor builds the row's contract from the
 * result's fields and keeps the result itself as the row's record. The contract's conid-exchange
 * pair, when it has one, is also offered as encoded text.
 */
package scanner2;

import app.contract.CommissionInfo;
import app.contract.ConidExchange;

import app.contract.Contract;

import scanner.ScanResult;

import control.Record;

import rows.QuoteRowItem;

public class ScannerRow extends QuoteRowItem {
    private final Contract m_contract;
    private Record m_record;

    public ScannerRow(ScanResult row) {
        m_contract = buildModel(row);

        setDateTextValue(row);
    }

    /** The scan's result carries the row's values: it is the row's record. */
    public void setDateTextValue(ScanResult result) {
        m_record = result;
    }

    public Contract contract() {
        return m_contract;
    }

    @Override
    public Contract getContract() {
        return m_contract;
    }

    @Override
    public Record getRecord() {
        return m_record;
    }

    /**
     * Symbol, company name and trading class come from the commission info, and the rest comes
     * from the result; the symbol fills both the symbol and the local symbol.
     */
    public static Contract buildModel(ScanResult row) {
        CommissionInfo commissionInfo = row.commissionInfo();
        return new Contract.ContractDetailsLaunchBuilder(row.contractId())
                .symbol(commissionInfo.symbol())
                .companyName(commissionInfo.companyName())
                .exchange(row.exchange())
                .currency(row.currency())
                .localSymbol(commissionInfo.symbol())
                .derivativeInfo(row.expiry(), row.strike(), row.right(), row.multiplier())
                .tradingClass(commissionInfo.tradingClass())
                .secType(row.secType())
                .build();
    }

    /**
     * Gives an empty string, not null, when there is no contract or it lacks a conid exchange.
     */
    public String conidExString() {
        ConidExchange conidExchange = conidExchange();
        return conidExchange != null ? conidExchange.encoded() : "";
    }

    public boolean providesConidExchange() {
        return true;
    }

    public ConidExchange conidExchange() {
        Contract contract = contract();
        return contract != null && contract.hasConidExchange() ?
                contract.conidExchange() : null;
    }
}

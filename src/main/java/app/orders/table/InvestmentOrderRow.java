package app.orders.table;

import app.contract.ConidExchange;

import atws.shared.recurringinvestment.RecurringInvestmentRow;

import control.ControlRegistry;
import control.Record;

/**
 * A row of an orders list that shows a recurring investment of the contract instead of an order;
 * a click opens the investment's details.
 */
public class InvestmentOrderRow extends OrderRow {
    public final RecurringInvestmentRow investment;

    public InvestmentOrderRow(RecurringInvestmentRow investment) {
        this.investment = investment;
    }

    public RecurringInvestmentRow recurringInvestment() {
        return investment;
    }

    public RecurringInvestmentRow getRecurringInvestment() {
        return investment;
    }

    /** The record of the investment's contract. */
    public Record getRecord() {
        return ControlRegistry.getInstance().getRecord(new ConidExchange(investment.conid()));
    }

    @Override
    public String getKey() {
        return "investment." + investment.id();
    }

    @Override
    public boolean isFixed() {
        return false;
    }
}

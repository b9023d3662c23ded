package atws.shared.recurringinvestment;

/** Hears that the recurring investments of RecurringInvestmentManager changed. */
public interface RecurringChangeListener {
    void onRecurringInvestmentsChanged();
}

package account;

/** Hears that the user's recurring investments changed (RecurringInvestmentManager's listeners). */
public interface InvestmentListener {
    void onInvestmentsChanged();
}

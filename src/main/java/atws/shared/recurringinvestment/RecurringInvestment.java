package atws.shared.recurringinvestment;

import org.json.JSONObject;

/** A recurring investment of the manager's lists (the screens bind it as a RecurringInvestmentRow). */
public class RecurringInvestment extends RecurringInvestmentRow {
    public RecurringInvestment(JSONObject json) {
        super(json);
    }
}

package atws.shared.activity.alerts;

import alerts.AccountProvider;

/**
 * One row of an alert's conditions list: the condition it shows.
 */
public class AlertConditionWrapper {
    private final AccountProvider.AlertConditionItem m_condition;

    public AlertConditionWrapper(AccountProvider.AlertConditionItem condition) {
        m_condition = condition;
    }

    public AccountProvider.AlertConditionItem getCondition() {
        return m_condition;
    }

    public AccountProvider.AlertConditionItem condition() {
        return m_condition;
    }

    @Override
    public String toString() {
        return AccountProvider.describe(m_condition);
    }
}

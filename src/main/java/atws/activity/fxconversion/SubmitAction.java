/*
 * Action bound to a ConfigMenuProvider whose execute submits an order built by CriteriaFlow.create
 * from the presenter's symbols, order origin, order time and cancel time.
 */
package atws.activity.fxconversion;

import flows.CriteriaFlow;

import atws.shared.activity.base.ActionHelper;

public class SubmitAction extends ActionHelper.BoundState {
    public SubmitAction(ConfigMenuProvider owner, boolean activeOnly) {
        owner.super(activeOnly);
        m_owner = owner;
    }

    @Override
    public void execute() {
        m_owner.submitOrder(CriteriaFlow.create(
            ConfigMenuProvider.getSymbols(m_owner),
            ConfigMenuProvider.getOrderOrigin(m_owner),
            ConfigMenuProvider.getOrderTime(m_owner),
            ConfigMenuProvider.getCancelTime(m_owner)));
    }

    final ConfigMenuProvider m_owner;
}

/*
 * Action bound to a ConfigMenuProvider whose execute asks the presenter to reload; activeOnly goes
 * to the base state.
 */
package atws.activity.fxconversion;

import atws.shared.activity.base.ActionHelper;

public class ReloadAction extends ActionHelper.BoundState {
    public ReloadAction(ConfigMenuProvider owner, boolean activeOnly) {
        owner.super(activeOnly);
        m_owner = owner;
    }

    @Override
    public void execute() {
        m_owner.reload();
    }

    final ConfigMenuProvider m_owner;
}

package atws.shared.ui.component;

import android.content.Context;

/**
 * An account chooser in a list row (the navigation menu).
 */
public class AccountChoicerHolder {

    private final AccountChoicerHelper m_helper;

    public AccountChoicerHolder(AccountChoicerHelper helper) {
        m_helper = helper;
    }

    public static AccountChoicerHolder create(Context context, int layoutRes, boolean readOnly, boolean showAllocations, Integer color) {
        return new AccountChoicerHolder(AccountChoicerHelper.create(context, layoutRes, readOnly, showAllocations, color));
    }

    public AccountChoicerView chooserView() {
        return m_helper.getChoicerView();
    }

    public void attachTo(android.view.ViewGroup parent) {
        m_helper.attachTo(parent);
    }

    public void update() {
        m_helper.getChoicerView().updateState();
    }

    public void refresh() {
        m_helper.refresh();
    }

    public AccountChoicerHelper helper() {
        return m_helper;
    }
}

package atws.shared.ui.component;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import account.Account;
import account.AccountSelectionListener;
import account.AllocationDataHolder;

import control.ControlRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The account chooser: a drop-down of the user's accounts (of the account types of its flags) that
 * switches the session's current account, with the paper trading mark beside it. Listeners hear
 * the account the user picks.
 */
public class AccountChoicerView extends LinearLayout {

    /**
     * The accounts in the drop-down.
     */
    public static class AccountAdapter extends ArrayAdapter<Account> {
        public AccountAdapter(Context context) {
            super(context, android.R.layout.simple_spinner_item, new ArrayList<>());
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        public List<Account> items() {
            List<Account> out = new ArrayList<>();
            for (int i = 0; i < getCount(); i++) {
                out.add(getItem(i));
            }
            return out;
        }

        public void setItems(Collection<Account> accounts) {
            setNotifyOnChange(false);
            clear();
            addAll(accounts);
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the chosen account and switches the session to it; it also shows the allocations of
     * an account in a dialog.
     */
    public static class ChooserHolder {
        private final View m_parentView;
        private Account m_account;

        public ChooserHolder(View parentView) {
            m_parentView = parentView;
        }

        public Account account() {
            return m_account;
        }

        public void setAccount(Account account) {
            m_account = account;
        }

        /**
         * The user chose account: it becomes the session's current account.
         */
        public void selectAccount(Account account) {
            m_account = account;
            if (account != null && !account.equals(ControlRegistry.getInstance().getCurrentAccount())) {
                ControlRegistry.getInstance().changeAccount(account, true);
            }
        }

        /**
         * The allocations to pick from: the sub-allocations of the chosen account.
         */
        public List allocations() {
            return m_account != null ? m_account.subAllocations() : new ArrayList();
        }

        public Bundle dialogArgs() {
            Bundle b = new Bundle();
            if (m_account != null) {
                b.putString("account", m_account.code());
            }
            return b;
        }

        public void showAllocationDialog() {
            List allocations = allocations();
            if (allocations == null || allocations.isEmpty() || m_parentView == null) {
                return;
            }
            String[] names = new String[allocations.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = String.valueOf(allocations.get(i));
            }
            new AlertDialog.Builder(m_parentView.getContext())
                .setItems(names, (d, which) -> selectAccount((Account) allocations.get(which)))
                .show();
        }
    }

    private static final Handler UI = new Handler(Looper.getMainLooper());

    private final List<AccountSelectionListener> m_listeners = new ArrayList<>();
    private Spinner m_spinner;
    private AccountAdapter m_adapter;
    private ChooserHolder m_holder;
    private LoginTypeWatermarkView m_watermark;
    private AdapterView.OnItemSelectedListener m_externalListener;
    private List m_filterAccounts = new ArrayList();
    private long m_flags = Account.TYPE_ACCOUNT;
    private long m_refreshDelay;
    private boolean m_showAll;
    private boolean m_showAllocations;
    private boolean m_selectable = true;
    private boolean m_changeAllowed = true;
    private boolean m_updating;
    private Object m_displayMode;
    private Drawable m_arrowBackground;

    public AccountChoicerView(Context context) {
        this(context, null);
    }

    public AccountChoicerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Builds the drop-down and the mark; runs once.
     */
    public void init(Context context, AttributeSet attrs) {
        if (m_spinner != null) {
            return;
        }
        setOrientation(HORIZONTAL);
        m_adapter = new AccountAdapter(context);
        m_spinner = new Spinner(context);
        m_spinner.setAdapter(m_adapter);
        m_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onAccountPicked(position);
                // handed on after the caller's turn, as a spinner's selection notifier posts it
                AdapterView.OnItemSelectedListener external = m_externalListener;
                if (external != null) {
                    UI.post(() -> external.onItemSelected(parent, view, position, id));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (m_externalListener != null) {
                    m_externalListener.onNothingSelected(parent);
                }
            }
        });
        addView(m_spinner, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        m_watermark = new LoginTypeWatermarkView(context);
        m_watermark.setId(atws.app.R.id.login_type_watermark_wrapper);
        addView(m_watermark, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        m_holder = createChooserHolder(context, this);
        reload();
    }

    public ChooserHolder createChooserHolder(Context context, View parentView) {
        return new ChooserHolder(parentView);
    }

    public AccountAdapter adapter() {
        return m_adapter;
    }

    public ChooserHolder chooserHolder() {
        return m_holder;
    }

    public Spinner spinner() {
        return m_spinner;
    }

    public Account currentAccount() {
        Account a = m_holder != null ? m_holder.account() : null;
        return a != null ? a : ControlRegistry.getInstance().getCurrentAccount();
    }

    public Account getSelectedAccount() {
        Object o = m_spinner.getSelectedItem();
        return o instanceof Account ? (Account) o : currentAccount();
    }

    private void onAccountPicked(int position) {
        if (m_updating || position < 0 || position >= m_adapter.getCount()) {
            return;
        }
        Account account = m_adapter.getItem(position);
        if (account == null || !m_selectable || !m_changeAllowed) {
            return;
        }
        if (m_showAllocations && account.hasSubAllocations()) {
            m_holder.setAccount(account);
            m_holder.showAllocationDialog();
        } else {
            m_holder.selectAccount(account);
        }
        for (AccountSelectionListener l : new ArrayList<>(m_listeners)) {
            l.accountSelected(account);
        }
    }

    // ---- accounts ----

    /**
     * Loads the accounts of the flags' types again and selects the current one.
     */
    public void reload() {
        List<Account> accounts = new ArrayList<>();
        for (Account a : AllocationDataHolder.getAccounts(m_flags)) {
            if (m_filterAccounts.isEmpty() || !m_filterAccounts.contains(a)) {
                accounts.add(a);
            }
        }
        if (m_showAll && accounts.size() > 1) {
            accounts.add(0, Account.ALL_ACCOUNTS);
        }
        setAccounts(accounts);
    }

    public void refresh() {
        if (m_refreshDelay > 0) {
            UI.postDelayed(this::reload, m_refreshDelay);
        } else {
            reload();
        }
    }

    public void refreshState() {
        updateState();
    }

    public void refreshAllocations() {
        reload();
    }

    public void onAccountsUpdated() {
        reload();
    }

    public void setAccounts(List<Account> accounts) {
        beginUpdate();
        m_adapter.setItems(accounts);
        updateAdapterSelection();
        endUpdate();
        updateState();
    }

    /**
     * Selects the current account in the drop-down (the first one when it isn't there).
     */
    public void updateAdapterSelection() {
        Account current = currentAccount();
        int position = current != null ? m_adapter.getPosition(current) : -1;
        if (position < 0 && m_adapter.getCount() > 0) {
            position = 0;
        }
        if (position >= 0) {
            m_spinner.setSelection(position, false);
        }
    }

    public void updateSelection() {
        beginUpdate();
        updateAdapterSelection();
        endUpdate();
    }

    /**
     * The chooser shows when there is a choice.
     */
    public void updateState() {
        m_spinner.setEnabled(isEnabled() && m_changeAllowed && m_adapter.getCount() > 1);
        m_watermark.update();
    }

    public void resetAccount() {
        m_holder.setAccount(null);
    }

    public void resetSelection() {
        resetAccount();
        updateSelection();
    }

    public void setAccount(Account account) {
        m_holder.setAccount(account);
        updateSelection();
    }

    public void setSelectedAccount(Account account) {
        setAccount(account);
    }

    /** The one listener told of the user's choice (in place of any added before). */
    public void setSelectionListener(AccountSelectionListener listener) {
        m_listeners.clear();
        if (listener != null) {
            m_listeners.add(listener);
        }
    }

    public void setAccountId(long id) {
        if (id >= 0 && id < m_adapter.getCount()) {
            m_spinner.setSelection((int) id);
        }
    }

    public void setAccountType(long flags) {
        setFlags(flags);
    }

    public void setFlags(long flags) {
        m_flags = flags;
        reload();
    }

    public void setAllocationMask(long mask) {
        setFlags(mask);
    }

    public void setFilterAccounts(List accounts) {
        m_filterAccounts = accounts != null ? new ArrayList(accounts) : new ArrayList();
        reload();
    }

    public void setShowAll(boolean showAll) {
        m_showAll = showAll;
        reload();
    }

    public void setShowAllocations(boolean show) {
        m_showAllocations = show;
    }

    public void setDisplayMode(Object mode) {
        m_displayMode = mode;
    }

    public Object getDisplayMode() {
        return m_displayMode;
    }

    // ---- listeners and looks ----

    public void addAccountListener(AccountSelectionListener listener) {
        if (!m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
    }

    public void removeAccountListener(AccountSelectionListener listener) {
        m_listeners.remove(listener);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        m_externalListener = listener;
    }

    /**
     * Selection changes between begin and end update don't reach the listeners.
     */
    public void beginUpdate() {
        m_updating = true;
    }

    public void endUpdate() {
        UI.post(() -> m_updating = false);
    }

    public int getCount() {
        return m_adapter.getCount();
    }

    public Object getItemAtPosition(int position) {
        return m_spinner.getItemAtPosition(position);
    }

    public void setSelection(int position) {
        m_spinner.setSelection(position);
    }

    public void setSelection(int position, boolean animate) {
        m_spinner.setSelection(position, animate);
    }

    public void setSelectable(boolean selectable) {
        m_selectable = selectable;
    }

    public void setAccountChangeAllowed(boolean allowed) {
        m_changeAllowed = allowed;
        updateState();
    }

    public void setEditable(boolean editable) {
        setAccountChangeAllowed(editable);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (m_spinner != null) {
            updateState();
        }
    }

    public void setLabelsEnabled(boolean enabled) {
        m_watermark.setVisibility(enabled && LoginTypeWatermarkView.shouldShow() ? VISIBLE : GONE);
    }

    public void setCollapsible(boolean collapsible) {
        m_spinner.setDropDownWidth(collapsible ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT);
    }

    public void setShowArrow(boolean show) {
        if (m_arrowBackground == null) {
            m_arrowBackground = m_spinner.getBackground();
        }
        m_spinner.setBackground(show ? m_arrowBackground : null);
    }

    public void setShowHeader(boolean show) {
        m_watermark.setVisibility(show && LoginTypeWatermarkView.shouldShow() ? VISIBLE : GONE);
    }

    public void setCompact(boolean compact) {
        setShowHeader(!compact);
    }

    /**
     * Account lists are reloaded this many ms after a refresh, so bursts of changes load once.
     */
    public void setRefreshDelay(long delayMs) {
        m_refreshDelay = delayMs;
    }

    /**
     * Opens the drop-down.
     */
    public void showChooser() {
        if (m_spinner.isEnabled()) {
            m_spinner.performClick();
        }
    }

    public void setDelay(int delayMs) {
        m_refreshDelay = delayMs;
    }
}

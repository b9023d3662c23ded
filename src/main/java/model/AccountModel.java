package model;

import account.Account;
import account.AccountDataCallback;
import account.AllocationDataHolder;
import account.SubAccountList;

import chooser.ChooserHolder;
import chooser.LoadingNotifier;

import control.ControlRegistry;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import utils.CapabilitySet;
import utils.Logger;
import utils.StringList;

/**
 * The account screen's data: which page is selected, which account each page shows (the session's
 * account unless the user switched), and the last values of each page, asked from the server as a
 * page of account data (account.AccountDataMessage, the page's key). Listeners hear the selection
 * and when loading starts and ends.
 */
public class AccountModel extends LoadingNotifier {
    private volatile ChooserHolder m_selected = ChooserHolder.ALL[0];
    private final Map<ChooserHolder, String> m_accountByPage = new ConcurrentHashMap<>();
    private final Map<ChooserHolder, JSONObject> m_values = new ConcurrentHashMap<>();
    private final Map<ChooserHolder, JSONObject> m_labels = new ConcurrentHashMap<>();
    private volatile boolean m_subscribed;

    public ChooserHolder getSelected() {
        return m_selected;
    }

    public ChooserHolder getSelectedChooser() {
        return m_selected;
    }

    public ChooserHolder getCurrentChooser() {
        return m_selected;
    }

    public void setSelectedChooser(ChooserHolder chooser) {
        if (chooser != null && chooser != m_selected) {
            m_selected = chooser;
            notifySelectionChanged(chooser);
        }
    }

    public void subscribe() {
        m_subscribed = true;
        request(m_selected);
    }

    public void unsubscribe() {
        m_subscribed = false;
    }

    private static List<Account> accounts() {
        return AllocationDataHolder.instance().accounts();
    }

    /** The codes of the accounts a page can show. */
    public StringList getAccountKeys() {
        StringList keys = new StringList();
        for (Account a : accounts()) {
            keys.add(a.code());
        }
        return keys;
    }

    /** The names of the accounts a page can show, in the order of getAccountKeys. */
    public CapabilitySet getChoices() {
        CapabilitySet labels = new CapabilitySet();
        for (Account a : accounts()) {
            labels.add(a.getDisplayName());
        }
        return labels;
    }

    /** The code of the account the page shows: the one switched to, else the session's. */
    public String getAccountKey(ChooserHolder page) {
        String key = page != null ? m_accountByPage.get(page) : null;
        if (key == null) {
            Account current = ControlRegistry.getInstance().getCurrentAccount();
            key = current != null ? current.code() : null;
        }
        return key;
    }

    /** The page shows that account from now on; its data is asked again when it changed or never came. */
    public void load(ChooserHolder page, String accountKey) {
        if (page == null) {
            return;
        }
        boolean changed = accountKey != null && !accountKey.equals(m_accountByPage.put(page, accountKey));
        if (changed || !m_values.containsKey(page)) {
            request(page);
        }
    }

    /** Asks the selected page's data again. */
    public void reload() {
        request(m_selected);
    }

    public JSONObject getValues(ChooserHolder page) {
        return page != null ? m_values.get(page) : null;
    }

    /** The names the server gives the page's values to show them by ({name: label}). */
    public JSONObject getLabels(ChooserHolder page) {
        return page != null ? m_labels.get(page) : null;
    }

    private Account accountOf(ChooserHolder page) {
        String key = getAccountKey(page);
        return key != null ? AllocationDataHolder.findAccount(key) : null;
    }

    /** The accounts under the selected page's account (an advisor's allocation); none for a plain one. */
    public List<SubAccountList.SubAccount> getSubAccounts() {
        return SubAccountList.of(accountOf(m_selected));
    }

    /** The name of the account the selected page shows when it is not the session's; null otherwise. */
    public String getSelectedSubName() {
        Account shown = accountOf(m_selected);
        Account current = ControlRegistry.getInstance().getCurrentAccount();
        return shown != null && (current == null || !shown.code().equals(current.code())) ? shown.getDisplayName() : null;
    }

    private void request(final ChooserHolder page) {
        final Account account = accountOf(page);
        if (!m_subscribed || page == null || account == null) {
            return;
        }
        notifyLoadingChanged(true);
        ControlRegistry.getInstance().sendAccountMessage(account, page.getKey(), new AccountDataCallback() {
            @Override
            public void onData(JSONObject data) {
                JSONObject values = data.optJSONObject("values");
                JSONObject labels = data.optJSONObject("labels");
                m_labels.put(page, labels != null ? labels : new JSONObject());
                m_values.put(page, values != null ? values : new JSONObject());
                notifyLoadingChanged(false);
            }

            @Override
            public void onFail(String error) {
                Logger.warn("AccountModel: no " + page.getKey() + " page for " + account.code() + ": " + error);
                notifyLoadingChanged(false);
            }
        });
    }
}

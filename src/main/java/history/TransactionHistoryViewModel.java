package history;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import atws.shared.transactionhistory.TransactionHistoryMode;

/**
 * The transaction history screen's state: the mode it was opened in (orders and trades, or the
 * transfer history) and the orders tab's title (its badge text), which the tab follows.
 */
public class TransactionHistoryViewModel extends ViewModel {

    private TransactionHistoryMode m_mode = TransactionHistoryMode.getDefaultMode();
    private final MutableLiveData<String> m_title = new MutableLiveData<>();

    public TransactionHistoryMode getMode() {
        return m_mode;
    }

    public void setMode(TransactionHistoryMode mode) {
        m_mode = mode != null ? mode : TransactionHistoryMode.getDefaultMode();
    }

    public String getTitle() {
        return m_title.getValue();
    }

    public void setTitle(String title) {
        m_title.postValue(title);
    }

    public void observe(LifecycleOwner owner, Observer<String> observer) {
        m_title.observe(owner, observer);
    }
}

package atws.activity.exercise;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import atws.shared.persistent.PersistentState;
import atws.shared.persistent.UserPersistentStorage;

/**
 * The option exercise list's filter state, shared by the list (OptionExerciseListFragment) and its filter sheet: it
 * starts from the stored filter; choosing another stores it and tells the list, which asks the server again once.
 */
public class OptionExerciseListViewModel extends ViewModel {
    private final MutableLiveData<CellContext> m_cellContext = new MutableLiveData<>(new CellContext(storedFilter(), null));

    private static OptionFilter storedFilter() {
        PersistentState storage = UserPersistentStorage.getStorageApi();
        return OptionFilter.Companion.fromCode(storage != null ? storage.getFilterId() : null);
    }

    public CellContext getCellContext() {
        return m_cellContext.getValue();
    }

    public void observeCellContext(LifecycleOwner owner, Observer<CellContext> observer) {
        m_cellContext.observe(owner, observer);
    }

    /** The list has asked the server for the chosen filter. */
    public void consumeFilterChange() {
        CellContext context = m_cellContext.getValue();
        if (context != null) {
            context.consumeFilterChange();
        }
    }

    /** The filter sheet's choice (and, for EXP_IN_DAYS, the days): stored, and handed to the list. */
    public void selectFilter(OptionFilter filter, int days) {
        PersistentState storage = UserPersistentStorage.getStorageApi();
        if (storage != null) {
            storage.setFilterId(filter.getId());
            if (filter == OptionFilter.EXP_IN_DAYS) {
                storage.setPosition(days);
            }
        }
        m_cellContext.setValue(new CellContext(filter, filter));
    }
}

package atws.activity.contractdetails4;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.Map;
import java.util.Set;

public final class ContractDetailsViewModel extends ViewModel {

    /**
     * Maps string keys to sets of strings. Being held by a ViewModel, it survives configuration
     * changes.
     */
    public final MutableLiveData<Map<String, Set<String>>> liveData = new MutableLiveData<>();

    public final MutableLiveData<Map<String, Set<String>>> getLiveData() {
        return liveData;
    }
}

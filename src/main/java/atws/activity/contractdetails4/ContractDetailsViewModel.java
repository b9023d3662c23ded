package atws.activity.contractdetails4;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import atws.activity.contractdetails.ContractDetailsModel;

public final class ContractDetailsViewModel extends ViewModel {

    /**
     * The page's contract model, which its sections read. Being held by a ViewModel, it survives
     * configuration changes.
     */
    public final MutableLiveData<ContractDetailsModel> liveData = new MutableLiveData<>();

    public final MutableLiveData<ContractDetailsModel> getLiveData() {
        return liveData;
    }
}

/*
 * Holds four LiveData slots for an order screen: the order rules, the preview impact response, the
 * order data parcel and the order response. Each slot is exposed read-only through a getter and
 * written through a setter that calls setValue, which MutableLiveData requires on the main thread.
 * getOrderData and setOrderData are aliases for the parcel slot, so both names read and write the
 * same data.
 */
package atws.shared.activity.orders;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import orders.Order;
import orders.OrderRulesResponse;

import preview.OrderPreviewResult;

public final class OrderLiveData {
    public final MutableLiveData<OrderRulesResponse> rulesData = new MutableLiveData<>();
    public final MutableLiveData<OrderPreviewResult.ImpactResponse> eventData = new MutableLiveData<>();
    public final MutableLiveData<OrderDataParcelable> parcelData = new MutableLiveData<>();
    public final MutableLiveData<Order> responseData = new MutableLiveData<>();

    public final LiveData<OrderPreviewResult.ImpactResponse> getEventData() {
        return eventData;
    }

    public final LiveData<OrderRulesResponse> getRulesData() {
        return rulesData;
    }

    public final LiveData<Order> getResponseData() {
        return responseData;
    }

    public final LiveData<OrderDataParcelable> getParcelData() {
        return parcelData;
    }

    public final void setEventData(OrderPreviewResult.ImpactResponse r) {
        eventData.setValue(r);
    }

    public final void setRulesData(OrderRulesResponse r) {
        rulesData.setValue(r);
    }

    public final void setResponseData(Order response) {
        responseData.setValue(response);
    }

    public final void setParcelData(OrderDataParcelable data) {
        parcelData.setValue(data);
    }

    /** The ticket's order data (the parcel data) under the name the impact ticket reads. */
    public final LiveData<OrderDataParcelable> getOrderData() {
        return parcelData;
    }

    public final void setOrderData(OrderDataParcelable data) {
        setParcelData(data);
    }
}

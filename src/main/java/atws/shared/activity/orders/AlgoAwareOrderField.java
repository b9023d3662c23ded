/*
 * Order type drop-down field that blocks or warns about algo order types while algo parameters are
 * active. isAlgoEnabled needs an algo params provider from the data holder, an active algo, and an
 * unlocked order. When it holds, getHint, isOrderAllowed and showAlgoAlertIfNeeded share the same
 * checks, in the same order: a general algo warning in IB algo mode first, then the warning order
 * type tokens. applyValue also switches the holder's drop-down back to basic mode when a
 * non-IB-algo type is chosen while IB algo mode is on.
 */
package atws.shared.activity.orders;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import common.StringUtils;

import resources.ResourceStrings;

import app.ids.StringIds;

import atws.shared.ui.AlertDialogFragment;

import java.util.ArrayList;

import orders.OrderAvailability;
import orders.OrderTypeToken;

/**
 * {@link OrderEntryFieldBase2} that could display warning for IB Algo usage.
 */
public abstract class AlgoAwareOrderField extends OrderTypeUtils {

    public final OrderEntryDataHolder dataHolder;

    public AlgoAwareOrderField(OrderParamHost host, ArrayList<OrderAvailability> items, View view, OrderEntryFieldBase2.ValueChangeListener lst, OrderEntryDataHolder dataHolder) {
        super(host, items, view, lst);
        this.dataHolder = dataHolder;
    }

    private boolean isAlgoEnabled() {
        final AlgoParamsProvider algoParamsProvider = dataHolder.getAlgoParamsProvider();
        // False whenever the holder has no algo params provider, so every algo warning path stays
        // off for such holders.
        return algoParamsProvider != null && algoParamsProvider.isAlgoActive() && !dataHolder.isOrderLocked();
    }

    @Override
    public void applyValue(Object values) {
        super.applyValue(values);

        OrderAvailability order = getCurrentValue();
        // The drop-down leaves IB algo mode only if it exists and is in that mode, and the newly
        // applied type's kind is not an IB algo; a null current value changes nothing.
        if (order != null && !order.getOrderType().getKind().isIbAlgo() && dataHolder.hasOrderTypeDropDown() && dataHolder.getOrderTypeDropDownMode().ibAlgo()) {
            dataHolder.setOrderTypeDropDownMode(BaseOrderEntryDataHolder.OrderTypeDropDownMode.BasicMode, false, false);
        }
    }

    @Override
    public String getHint() {
        // The general warning takes priority over the per-type warning; the display name of the
        // selected type is put into the format string.
        if (isAlgoWarningRequired()) {
            return ResourceStrings.getString(StringIds.algo_warning);
        } else if (isAlgoOrderType(getCurrentValue())) {
            OrderAvailability order = getCurrentValue();
            return String.format(ResourceStrings.getString(StringIds.algo_order_type_warning), order.getOrderType().getDisplayName());
        } else {
            return super.getHint();
        }
    }

    public final boolean isAlgoWarningRequired() {
        return isAlgoEnabled() && isIbAlgoMode();
    }

    public final boolean isAlgoOrderType(OrderAvailability item) {
        if (isAlgoEnabled() && !OrderAvailability.isEmpty(item)) {
            return (StringUtils.objectsEqual(item.getOrderType(), OrderTypeToken.ALGO_WARNING_PRIMARY)) ||
                    (StringUtils.objectsEqual(item.getOrderType(), OrderTypeToken.ALGO_WARNING_SECONDARY));
        }
        return false;
    }

    public boolean isOrderTypeAllowed(OrderAvailability item) {
        // While the general warning applies, every item is rejected, including the fallback tokens
        // checked below.
        if (isAlgoWarningRequired()) {
            return false;
        }
        if (isAlgoOrderType(item)) {
            return false;
        }
        // In IB algo mode the two fallback tokens are accepted even when the base class would
        // refuse them; every other item goes to the base check.
        if (isIbAlgoMode() && item != null
                && (StringUtils.objectsEqual(item.getOrderType(), OrderTypeToken.FALLBACK_PRIMARY)
                || StringUtils.objectsEqual(item.getOrderType(), OrderTypeToken.FALLBACK_SECONDARY))) {
            return true;
        }
        return super.isOrderAllowed(item);
    }

    @Override
    public boolean isOrderAllowed(Object val) {
        return isOrderTypeAllowed((OrderAvailability) val);
    }

    /**
     * The host fragment's activity is cast to FragmentActivity, so this needs a fragment attached
     * to one.
     */
    public final void showAlertDialog(String agreement) {
        AlertDialogFragment.newInstance(
                new AlertDialogFragment.Builder()
                        .setMessage(agreement)
                        .setTitle(ResourceStrings.getString(StringIds.algo_dialog_title)))
                .show(((FragmentActivity) getFragment().getActivity()).getSupportFragmentManager(), null);
    }

    public void showAlgoAlertIfNeeded() {
        if (isAlgoWarningRequired()) {
            String agreement = ResourceStrings.getString(StringIds.algo_warning);
            showAlertDialog(agreement);
        } else {
            // Unlike getHint, this reads the selected type from the data holder, not from the
            // field's current value.
            final OrderAvailability currentValue = dataHolder.getSelectedOrderType();
            if (currentValue != null && isAlgoOrderType(currentValue)) {
                String agreement = String.format(ResourceStrings.getString(StringIds.algo_order_type_warning), currentValue.getOrderType().getDisplayName());
                showAlertDialog(agreement);
            }
        }
    }
}

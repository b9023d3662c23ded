/*
 * Drives the time-in-force selector of the order entry screen on top of OrderEditRowBase. It reads
 * the TIF from the order, limits selectable destinations to those whose order-type list admits the
 * holder's order type, sorts them with TIF_COMPARATOR, and forces a rules-mandated TIF once the
 * holder is complete. Selection changes go through notifyTifChanged, which hands any change
 * involving an isOndOrOvt TIF to the holder's onLockedTifChanged instead of the base handling.
 * Before the value is written to the order, extractOrderValue may swap it for the resolved TIF
 * code when the rules lack overnight support.
 */
package atws.shared.activity.orders;

import android.view.View;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import common.StringUtils;

import app.ids.StringIds2;

import resources.ResourceStrings;

import orders.Order;
import orders.OrderDestination;
import orders.OrderEntryMode;
import orders.OrderRules;
import orders.OrderRulesResponse;
import orders.OrderTypeToken;
import orders.TimeInForce;

import utils.Logger;

public class RegularTifOrderEntry extends atws.shared.activity.orders.OrderEditRowBase {

    /**
     * Null values sort first. Otherwise destinations are ordered by capability count, then by
     * order type count, then by code.
     */
    public static final Comparator TIF_COMPARATOR = (o1, o2) -> atws.shared.activity.orders.RegularTifOrderEntry.compareTif((OrderDestination) o1, (OrderDestination) o2);

    /**
     * A token counts as supported when Logger.isEmpty reports the destination's order-type list
     * empty, when the token is undefined, or when the list contains it; for example, an empty list
     * accepts any token.
     */
    public static boolean isTokenSupported(List<OrderTypeToken> orderTypeTokens, OrderTypeToken token) {
        return Logger.isEmpty(orderTypeTokens) || OrderTypeToken.isUndefined(token) || orderTypeTokens.contains(token);
    }

    /**
     * Returns a TIF only for a complete order whose token is FORCED_TIF_TYPE and whose rules name
     * a non-empty forced TIF; it searches the given selection first and falls back to the rules'
     * full TIF list when that lookup yields an empty destination, and returns null in every other
     * case.
     */
    public static OrderDestination findForcedTif(OrderRulesResponse rules, List<OrderDestination> selection, boolean isComplete, OrderTypeToken token) {
        if (isComplete && OrderTypeToken.FORCED_TIF_TYPE == token) {
            OrderRules ser = rules != null ? rules.getRules() : null;
            String forceSelectedTif = ser != null ? ser.getForceSelectedTif() : null;
            if (StringUtils.isNotEmpty(forceSelectedTif)) {
                Logger.log("MainOrderTif.getForceSelectedTif:" + forceSelectedTif);
                OrderDestination destinationA = (OrderDestination) OrderUtils.findParamValueByName(selection, forceSelectedTif).getValue();
                if (OrderDestination.isEmpty(destinationA)) {
                    List<OrderDestination> fallbackTifs = rules != null ? rules.getTifs() : null;
                    destinationA = (OrderDestination) OrderUtils.findParamValueByName(fallbackTifs, forceSelectedTif).getValue();
                }
                return destinationA;
            }
        }
        return null;
    }

    /**
     * For example, a destination with 1 capability sorts before one with 3 whatever their codes;
     * only when both counts tie does the TIF code string order decide.
     */
    public static int compareTif(OrderDestination o1, OrderDestination o2) {
        if (o1 == null) {
            return o2 == null ? 0 : -1;
        }
        if (o2 == null) {
            return 1;
        }
        int result = Integer.compare(o1.getCapabilities().size(), o2.getCapabilities().size());
        if (result != 0) {
            return result;
        }
        result = Integer.compare(o1.getOrderTypes().size(), o2.getOrderTypes().size());
        if (result != 0) {
            return result;
        }
        return o1.getTimeInForce().getCode().compareTo(o2.getTimeInForce().getCode());
    }

    public RegularTifOrderEntry(OrderEntryDataHolder h, OrderParamHost host,
                                ArrayList customTifs, View container, OrderEntryFieldBase2.ValueChangeListener popupListener) {
        super(h, host, customTifs, container, popupListener, "OE regular TIF");
    }

    @Override
    public boolean shouldBeReadOnly() {
        // Also read-only whenever the holder reports the order locked.
        return super.shouldBeReadOnly() || getHolder().isOrderLocked();
    }

    @Override
    public String getHint() {
        // The base hint wins; otherwise a hint appears only when the current TIF exists and its
        // order-type list rejects the holder's order type.
        String baseHint = super.getHint();
        if (StringUtils.isNotEmpty(baseHint)) {
            return baseHint;
        }
        OrderDestination tif = (OrderDestination) getCurrentValue();
        TimeInForce timeInForce = tif != null ? tif.getTimeInForce() : null;
        List<OrderTypeToken> orderTypeTokens = tif != null ? tif.getOrderTypes() : null;
        OrderTypeToken orderType = getHolder().getOrderTypeToken();
        if (timeInForce != null && !isTokenSupported(orderTypeTokens, orderType)) {
            return ResourceStrings.format(StringIds2.tif_not_supported_for_order_type, timeInForce.getDescription(), timeInForce.getCode(),
                    orderType.getName(), orderType.getDescription());
        }
        return null;
    }

    @Override
    public boolean isCustomValueAllowed() {
        // Custom values are accepted only while the holder reports live status.
        return getHolder().hasLiveStatus();
    }

    @Override
    public OrderEntryMode getFieldType() {
        return BaseOrderEntryDataHolder.TIF_MODE;
    }


    @Override
    public boolean shouldShowLimitItem() {
        return getHolder().isLimitItemVisible(getHolder().resolveOrderType(), (OrderDestination) getCurrentValue());
    }

    @Override
    public Object extractPrimaryValue(Order x0) {
        return x0.getTifValue();
    }

    @Override
    public Object extractOrderValue(Order dst) {
        // Starts from the base value; for a complete holder whose rules lack overnight support,
        // the raw string is resolved against the items, and if the resolved TIF's code differs,
        // that code replaces the raw value and a warning is logged.
        Object dstRaw = super.extractOrderValue(dst);

        BaseOrderEntryDataHolder holder = getHolder();
        OrderRulesResponse r = getOrderRules();
        if (holder != null && holder.isComplete() && r != null && !r.supportsOvernight()) {
            String destination = StringUtils.asString(dstRaw);
            OrderDestination currentTif = OrderUtils.resolveTif(getItems(), destination, getItems());
            if (currentTif != null && !Logger.isEqual(destination, currentTif.getTimeInForce().getCode())) {
                dstRaw = currentTif.getTimeInForce().getCode();
                logger.warning("Overnight detected, changed Time-In-Force=" + currentTif, true);
            }
        }
        return dstRaw;
    }

    @Override
    public boolean shouldShowSecondaryItem() {
        return getHolder().isSecondaryItemVisible(getHolder().resolveOrderType(), (OrderDestination) getCurrentValue());
    }

    @Override
    public Object extractSecondaryValue(Order x0) {
        return x0.getSecondaryTifValue();
    }

    @Override
    public boolean isPrimaryLocked() {
        return isEnabled() || getHolder().getDataState() != 1;
    }

    @Override
    public boolean isSecondaryLocked() {
        return isEnabled();
    }

    @Override
    public void refresh() {
        // After the base refresh, the row becomes read-only when the holder does not support a
        // side and either options are shown or the row is inactive; otherwise setReadOnly receives
        // false.
        super.refresh();
        boolean isOptionsSelected = !getHolder().isSideSupported();
        isOptionsSelected = isOptionsSelected && (!getHolder().isOptionsHidden() || !isActive());
        setReadOnly(isOptionsSelected);
    }

    @Override
    public boolean isValidValue(Object o) {
        // Validity uses the same test as selectability, so a value the list would not offer is
        // also invalid.
        return isSelectable((OrderDestination) o);
    }

    @Override
    public boolean isEditable() {
        // Editable exactly when the secondary item is visible.
        return shouldShowSecondaryItem();
    }

    @Override
    public void onSelectionChanged(Object prev, Object selected) {
        // A selection change notifies only when the value actually differs, while an explicit item
        // pick below always notifies.
        applyIfChanged((OrderDestination) prev, (OrderDestination) selected);
    }

    @Override
    public void onItemSelected(Object prev, Object selected) {
        notifyTifChanged((OrderDestination) prev, (OrderDestination) selected);
    }

    @Override
    public boolean isSelectable(OrderDestination name) {
        // Rejects whatever the base rejects; of the rest, a destination passes if its order types
        // admit the holder's token or, while the holder is not complete, if it is simply
        // non-empty.
        if (!super.isSelectable(name)) {
            return false;
        }
        List<OrderTypeToken> orderTypeTokens = name != null ? name.getOrderTypes() : null;
        boolean allowedBySuperLogic = super.isSelectable(name);
        boolean primitiveAllow = !OrderDestination.isEmpty(name) && !getHolder().isComplete();
        return (allowedBySuperLogic && isTokenSupported(orderTypeTokens, getHolder().getOrderTypeToken())) ||
                primitiveAllow;
    }

    @Override
    public boolean allowsNoSelection() {
        // The TIF field must always hold a value.
        return false;
    }

    @Override
    public Comparator getComparator() {
        return TIF_COMPARATOR;
    }

    public void refreshForcedTif() {
        // Forcing applies only once the holder is complete.
        if (!getHolder().isComplete()) {
            return;
        }
        OrderRulesResponse rules = getOrderRules();
        OrderDestination forcedTif = findForcedTif(rules, getItems(), getHolder().isComplete(), getHolder().getOrderTypeToken());
        if (forcedTif != null) {
            // After the forced value is set and applied, listeners are told of the change; the
            // loaded flag is saved beforehand and restored afterwards so the notification leaves
            // it as it was.
            OrderDestination prevSelection = (OrderDestination) getCurrentValue();
            setValue(forcedTif);
            applyState();
            boolean loaded = isLoaded();
            notifyTifChanged(prevSelection, (OrderDestination) getCurrentValue());
            setLoaded(loaded);
        }
    }

    @Override
    public void updateItems(List dests) {
        // While the row is dirty and not loaded, a non-empty current value missing from the rules'
        // TIF list is appended to the incoming list so the user's choice survives the update;
        // dests is modified in place and must be non-empty.
        OrderDestination current = (OrderDestination) getCurrentValue();
        BaseOrderEntryDataHolder holder = getHolder();
        OrderRulesResponse r = holder != null ? holder.getRulesResponse() : null;
        // Without rules the list is empty, which blocks the injection below.
        List<OrderDestination> currentTifs = r != null ? r.getTifs() : new ArrayList<>();
        if (isDirty() && !Logger.isEmpty(dests) && !Logger.isEmpty(currentTifs) &&
                !currentTifs.contains(current) && !OrderDestination.isEmpty(current) && !isLoaded()) {
            dests.add(current);
            logger.debug(String.format("Current %s is out of range, injected", current.getTimeInForce()));
        }
        super.updateItems(dests);
    }

    public void applyIfChanged(OrderDestination prev, OrderDestination selected) {
        // StringUtils.isEqual compares the two destinations, and equal ones send no notification.
        if (!StringUtils.isEqual(prev, selected)) {
            notifyTifChanged(prev, selected);
        }
    }

    public void notifyTifChanged(OrderDestination prev, OrderDestination selected) {
        // A change where neither side is an isOndOrOvt TIF goes to the base onItemSelected; if
        // either side is, the holder's onLockedTifChanged receives whether the new one is,
        // together with the old value. With no holder the base handling is used.
        OrderEntryDataHolder holder = getHolder();
        if (holder != null) {
            boolean current = prev != null && TimeInForce.isOndOrOvt(prev.getTimeInForce());
            boolean aNew = selected != null && TimeInForce.isOndOrOvt(selected.getTimeInForce());
            if (!current && !aNew) {
                super.onItemSelected(prev, selected);
            } else {
                holder.onLockedTifChanged(aNew, prev);
            }
        } else {
            super.onItemSelected(prev, selected);
        }
    }
}

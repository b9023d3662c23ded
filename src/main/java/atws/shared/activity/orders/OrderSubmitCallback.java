/*
 * Receives the outcome of one order submit and passes it to the order ticket. Failures and
 * timeouts report failed telemetry, show a message and reload the order. A result is handled on
 * the UI thread: when the ticket knows its subscription and preview order, only the matching
 * result item counts. Its ids then go to the ticket as warnings or as a submission, after which
 * the order is reloaded, the last-used allocation may be saved, and success telemetry is sent.
 */
package atws.shared.activity.orders;

import account.Account;

import atws.shared.app.BaseTwsPlatform;
import atws.shared.persistent.PersistentState;
import atws.shared.persistent.UserPersistentStorage;

import common.StringUtils;

import control.OrderEntryTelemetryEvent;
import control.OrderEntryTelemetryManager;

import app.ids.StringIds;

import java.util.Collection;
import java.util.Map;

import orders.MarketDataListener;
import orders.Order;
import orders.OrderRecord;
import orders.OrderSubmitError;
import orders.OrderSubmitResult;

import resources.ResourceStrings;

import utils.CodecUtils;
import utils.Environment2;
import utils.EnvironmentState;
import utils.Logger;

/**
 * Callback for order submit events.
 */
public class
OrderSubmitCallback implements MarketDataListener {

    public final OrderSubscription ticket;

    public
    OrderSubmitCallback(OrderSubscription sub) {
        ticket = sub;
    }

    @Override
    public void onEvent(String text, OrderSubmitError cqeDanger) {
        // Failure path: telemetry first, then the ticket's state is cleared before the error is
        // shown.
        reportTelemetry(false);
        ticket.setState(null);
        Logger.error("Order submit fail:" + text);

        // An empty server text is replaced by the generic submit-failure string.
        String failMessage = StringUtils.isNotEmpty(text) ? text : ResourceStrings.getString(StringIds.ORMSC_FAILED);
        ticket.requestCqe(failMessage, cqeDanger);

        ticket.reloadOrder();
    }

    @Override
    public void onUpdate(final OrderSubmitResult update) {
        // Results may arrive on another thread, so handling is posted to the UI thread.
        BaseTwsPlatform.runOnUiThread(() -> processUpdate(update));
    }

    @Override
    public void onDone() {
        Logger.error("Order submit fail on timeout");
        reportTelemetry(false);
        EnvironmentState state = Environment2.state;
        // A restricted, non-interactive environment gets a plain message; every other case gets
        // the hourglass dialog.
        if (state.isRestricted() && !state.isInteractive()) {
            ticket.showMessage(ResourceStrings.getString(StringIds.NO_RESULT_FROM_SERVER));
        } else {
            ticket.showHourglassDialog(ResourceStrings.getString(StringIds.NO_RESULT_FROM_SERVER));
        }
        ticket.reloadOrder();
    }

    @Override
    public void onSnapshot(final OrderRecord orderRecord) {
        ticket.setOrderMessage(orderRecord);
        updateAccountPersistence();
    }

    public void
    failSubmit(String errMsg) {
        onEvent(errMsg, null);
    }

    public final void
    processUpdate(final OrderSubmitResult update) {
        handleSubmitResult(update);
    }

    public final void
    handleSubmitResult(final OrderSubmitResult update) {
        final Map<String, OrderSubmitResult.Warning> warnings = update.getWarnings();
        String localId = update.getLocalId();

        Long permId;
        Long ticketId;
        String parentTicketId;

        String subscriptionId = ticket.getSubscriptionId();
        Order requestOrder = ticket.getOrderPreviewRequest();

        Collection<OrderSubmitResult.OrderResultItem> items = update.getItems();
        if (subscriptionId != null && requestOrder != null) {
            // Orders that are not active orders can also be matched by subscription id; active
            // orders match only by perm id.
            boolean setDefaultId = !(requestOrder instanceof Order.ActiveOrder);
            // Only the result item that belongs to the requested order is handled
            OrderSubmitResult.OrderResultItem preparedOrderResult = items.stream()
                    .filter(item -> matchesOrderTarget(setDefaultId, subscriptionId, requestOrder, item))
                    .findFirst().orElse(null);
            if (preparedOrderResult == null) {
                // With no matching item the update is ignored completely: there is no ticket
                // callback, no reload and no telemetry.
                return;
            }
            permId = preparedOrderResult.getPermId();
            ticketId = preparedOrderResult.getTicketId();
            parentTicketId = preparedOrderResult.getParentTicketId();
        } else {
            // Without a subscription or preview order, the ids are read from the update itself.
            permId = update.getPermId();
            ticketId = update.getTicketId();
            parentTicketId = update.getParentTicketId();
        }

        // Any warnings map, even an empty one, sends the ids to the warnings path instead of the
        // submitted path.
        if (warnings != null) {
            if (Logger.isDebugEnabled()) {
                Logger.debug(CodecUtils.format(" warnings: ", warnings));
            }
            ticket.onOrderWarnings(warnings, permId, ticketId, localId, parentTicketId);
        } else {
            ticket.onOrderSubmitted(permId, ticketId, localId);
        }

        ticket.reloadOrder();
        updateAccountPersistence();

        OrderEntryTelemetryManager.INSTANCE.setLocalOrderId(localId);
        reportTelemetry(true);
    }

    public static boolean
    matchesOrderTarget(boolean setDefaultId, String subscriptionId, Order requestOrder, OrderSubmitResult.OrderResultItem item) {
        // Because && binds tighter than ||, this reads as (setDefaultId and the subscription ids
        // are the same text) or the perm ids are equal.
        return setDefaultId && StringUtils.sameText(item.getSubscriptionId(), subscriptionId) || StringUtils.areEqual(item.getPermId(), requestOrder.getPermId());
    }

    public void
    showOrderResult(Map<String, String> arg0, Long arg1, Long arg2, String arg3, String arg4) {
        ticket.onOrderWarnings(arg0, arg1, arg2, arg3, arg4);
    }

    public final void
    reportTelemetry(boolean success) {
        OrderEntryTelemetryManager telemetry = OrderEntryTelemetryManager.INSTANCE;
        telemetry.logEvent(success ?
                OrderEntryTelemetryEvent.ORDER_TICKET_SUBMITTED :
                OrderEntryTelemetryEvent.ORDER_SUBMIT_FAILED
        );
        telemetry.send();
    }

    public final void
    updateAccountPersistence() {
        // The account code is saved only when the ticket requests a PDF and both the persistent
        // state and an account exist.
        if (!ticket.shouldRequestPdf()) {
            return;
        }
        PersistentState persist = UserPersistentStorage.getPersistentState();
        if (persist == null) {
            return;
        }
        Account a = ticket.getAccount();
        if (a == null) {
            return;
        }
        persist.setLastUsedAllocation(a.getAccountCode());
    }
}

package account;

import app.contract.ConidExchange;

import commands.BaseCommand;

import control.ControlRegistry;

import fields.FieldDefs;

import fix.message.ServerMessage;
import fix.message.ServerResponse;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The account events the server sends (message type "AE": CONID_EX the contract it is about,
 * NAME the value's key, COMMENT its value, ACCOUNT, ENTITY_ID and ERROR_STATUS the attached event's
 * id and type) to the subscriptions whose contracts include the event's one.
 * CURRENCY_AND_EXCHANGES_ONLY stands for the account's currency and exchange values, which have no
 * contract. A logout drops all subscriptions (AccountEventSubscription.reset).
 */
public final class AccountEventManager {
    public static final String TYPE = "AE";
    public static final ConidExchange CURRENCY_AND_EXCHANGES_ONLY = new ConidExchange(0, "CURRENCY");

    /** Hears the events of its subscription. */
    public interface AccountEventListener {
        void onAccountEvent(ConidExchange conidEx, String key, String value, String accountId, AccountEvent event);
    }

    private static final List<AccountEventSubscription> SUBSCRIPTIONS = new CopyOnWriteArrayList<>();

    /** The standing command on the dispatcher that receives the events. */
    public static final BaseCommand COMMAND = new BaseCommand() {
        @Override
        public String messageType() {
            return TYPE;
        }

        @Override
        public boolean isPersistent() {
            return true;
        }

        @Override
        public void onResponse(ServerResponse response) {
            ServerMessage m = response.getMessage();
            String conidEx = FieldDefs.CONID_EX.get(m);
            String eventId = FieldDefs.ENTITY_ID.get(m);
            Integer eventType = FieldDefs.ERROR_STATUS.get(m);
            deliver(conidEx != null ? new ConidExchange(conidEx) : CURRENCY_AND_EXCHANGES_ONLY, FieldDefs.NAME.get(m),
                    FieldDefs.COMMENT.get(m), FieldDefs.ACCOUNT.get(m),
                    eventId != null ? new AccountEvent(eventId, eventType != null ? eventType : 0) : null);
        }
    };

    private AccountEventManager() {
    }

    static void deliver(ConidExchange conidEx, String key, String value, String accountId, AccountEvent event) {
        for (AccountEventSubscription s : SUBSCRIPTIONS) {
            if (s.m_contracts.contains(conidEx)) {
                s.m_listener.onAccountEvent(conidEx, key, value, accountId, event);
            }
        }
    }

    /** The events of some contracts for one listener, between subscribe and unsubscribe. */
    public static class AccountEventSubscription {
        final List<ConidExchange> m_contracts;
        final AccountEventListener m_listener;

        public AccountEventSubscription(ConidExchange[] contracts, AccountEventListener listener) {
            m_contracts = Arrays.asList(contracts);
            m_listener = listener;
        }

        public void subscribe() {
            if (!SUBSCRIPTIONS.contains(this)) {
                SUBSCRIPTIONS.add(this);
            }
            ControlRegistry.getInstance().setCommand(COMMAND);
        }

        public void unsubscribe() {
            SUBSCRIPTIONS.remove(this);
        }

        public static void reset() {
            SUBSCRIPTIONS.clear();
        }
    }
}

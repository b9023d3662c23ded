package merchant;

import app.lorvavia.merchant.Card;
import app.lorvavia.merchant.MerchantInfo;
import app.lorvavia.merchant.PaymentInfo;
import app.lorvavia.merchant.PreauthorizeAction;

import atws.activity.navmenu.DefaultNavMenuProvider;
import atws.lorvavia.LorvaViaError;
import atws.shared.util.BaseUIUtil;

import com.connection.auth2.AuthMessage;

import commands.BaseCommand;

import control.ControlRegistry;

import fields.FieldDefs;

import fix.message.FixMessage;
import fix.message.ServerResponse;

import ibkeymodel.AccountInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The debit card flows' model: it sends a pre-authorization or a card's disable or enable, signed
 * with the authenticator's PIN, and hands the result to its callback. The user's cards and the
 * merchants come from the server after login (message TYPE, {"action": "cards"}; the drawer's cards
 * entry, DefaultNavMenuProvider), and a pre-authorization goes to it signed with the PIN ({"action":
 * "preauth", ..., "signature": hex SHA-256 of card|merchant|amount|currency|PIN}), and so does a card's
 * disable or enable ({"action": "disable", "card", "disable", "signature": of card|disable|PIN}).
 */
public class PreauthorizeModel extends AccountInfo {

    public static final String TRANSACTION_PREFIX = makePrefix("PREAUTH");

    /** Hears the results of the model's requests. */
    public interface ModelCallback {
        void onPreauthorizeResult(PreauthorizeAction.PreauthorizeResult result);

        void onDisableResult(DisableCardAction.DisableCardResult result);
    }

    public static final String TYPE = "DC";

    private static volatile Card[] s_cards = new Card[0];
    private static volatile ArrayList<MerchantInfo> s_merchants = new ArrayList<>();

    private ModelCallback m_callback;

    /** Asks the server for the user's cards and the merchants (after login); the drawer's entries follow. */
    public static void requestCards() {
        send(new JSONObject(java.util.Map.of("action", "cards")), json -> {
            JSONArray cards = json.optJSONArray("cards");
            Card[] list = new Card[cards != null ? cards.length() : 0];
            for (int i = 0; i < list.length; i++) {
                JSONObject c = cards.optJSONObject(i);
                list[i] = new Card(c.optString("id"), c.optString("title"), c.optString("amount"));
                list[i].setStatus(c.optBoolean("disabled"));
            }
            JSONArray merchants = json.optJSONArray("merchants");
            ArrayList<MerchantInfo> infos = new ArrayList<>();
            for (int i = 0; merchants != null && i < merchants.length(); i++) {
                JSONObject m = merchants.optJSONObject(i);
                infos.add(new MerchantInfo(m.optString("reference"), m.optString("name"), false, m.optString("expiration")));
            }
            boolean changed = list.length > 0 || s_cards.length > 0;
            s_cards = list;
            s_merchants = infos;
            if (changed) {
                DefaultNavMenuProvider.instance.refresh();
            }
        }, null);
    }

    public static Card[] cards() {
        return s_cards;
    }

    /** The card of that id, or null. */
    public static Card card(String cardId) {
        for (Card card : s_cards) {
            if (card.getCardId().equals(cardId)) {
                return card;
            }
        }
        return null;
    }

    public static ArrayList<MerchantInfo> merchants() {
        return s_merchants;
    }

    public PreauthorizeModel() {
        super(TRANSACTION_PREFIX);
    }

    public void setCallback(ModelCallback callback) {
        m_callback = callback;
    }

    /** The server's answer (its message, or why it refused) comes as a result with that text. */
    public boolean preauthorize(String cardId, PaymentInfo payment, String pin) {
        ModelCallback callback = m_callback;
        if (callback != null) {
            String signed = cardId + "|" + payment.getReference() + "|" + payment.getAmount() + "|" + payment.getCurrency() + "|" + pin;
            JSONObject request = new JSONObject(java.util.Map.of("action", "preauth", "card", cardId, "merchant", payment.getReference(),
                    "amount", payment.getAmount(), "currency", payment.getCurrency(),
                    "signature", AuthMessage.toHex(AuthMessage.sha256(signed.getBytes(StandardCharsets.UTF_8)))));
            send(request, json -> callback.onPreauthorizeResult(new PreauthorizeAction.PreauthorizeResult(true,
                    new LorvaViaError(0, json.optString("message", json.optString("error"))), 0)),
                    text -> callback.onPreauthorizeResult(new PreauthorizeAction.PreauthorizeResult(true, new LorvaViaError(0, text), 0)));
        }
        return callback != null;
    }

    /** Sends request; its answer goes to onAnswer, a refusal's text to onError, on the main thread. */
    private static void send(JSONObject request, java.util.function.Consumer<JSONObject> onAnswer, java.util.function.Consumer<String> onError) {
        FixMessage message = new FixMessage(TYPE);
        message.addNewId();
        message.addField(FieldDefs.JSON_PAYLOAD.create(request.toString()));
        ControlRegistry.getInstance().sendMessage(message, new BaseCommand() {
            @Override
            public void onResponse(JSONObject json, ServerResponse response) {
                BaseUIUtil.runOnMainThread(() -> onAnswer.accept(json != null ? json : new JSONObject()));
            }

            @Override
            public void onMessage(String text) {
                if (onError != null) {
                    BaseUIUtil.runOnMainThread(() -> onError.accept(text));
                }
            }
        });
    }

    /** The server's answer: its reason as a result with that text, or the card's new state. */
    public boolean disableCard(String cardId, String pin, boolean disable) {
        ModelCallback callback = m_callback;
        if (callback != null) {
            String signed = cardId + "|" + disable + "|" + pin;
            JSONObject request = new JSONObject(java.util.Map.of("action", "disable", "card", cardId, "disable", disable,
                    "signature", AuthMessage.toHex(AuthMessage.sha256(signed.getBytes(StandardCharsets.UTF_8)))));
            send(request, json -> callback.onDisableResult(json.has("error") ? new DisableCardAction.DisableCardResult(true, new LorvaViaError(0, json.optString("error")), !disable)
                    : new DisableCardAction.DisableCardResult(false, null, json.optBoolean("disabled"))),
                    text -> callback.onDisableResult(new DisableCardAction.DisableCardResult(true, new LorvaViaError(0, text), !disable)));
        }
        return callback != null;
    }
}

package ibkeyflow;

import android.graphics.Bitmap;
import android.util.Base64;

import atws.lorvavia.LorvaViaError;
import atws.shared.util.BaseUIUtil;

import checkmodel.GetCheckByIdAction.CheckData;

import com.connection.auth2.AuthMessage;

import commands.BaseCommand;

import control.ControlRegistry;

import ddmodel.DdAccount;

import fields.FieldDefs;

import fix.message.FixMessage;
import fix.message.ServerResponse;

import ibkeymodel.AccountInfo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The check deposit flow's model (LorvaViaCheckController): the accounts that may take a check and
 * the deposit of a check's photos come from the server (message TYPE, JSON {"action": "accounts",
 * "signature": hex SHA-256 of accounts|PIN} -> {"accounts": [{id, name, info}]}, or the reason the
 * PIN was refused for; {"action": "deposit", account, amount, front, back (the photos as Base64
 * PNG)} -> the kept check, or {"reasons": [...]} it was refused for). The deposit's disclaimer is
 * not sent by the server: getDisclaimer is null and getError tells why.
 */
public class LorvaViaCheckListener extends AccountInfo {

    public static final String TRANSACTION_PREFIX = makePrefix("CHECK");
    public static final String TYPE = "CK";

    /** Hears the server's answers, on the main thread. */
    public interface CheckCallback {
        /** The accounts that take a check, or the error. */
        void onAccounts(DdAccount[] accounts, LorvaViaError error);

        /** The kept check, or the reasons it was refused for. */
        void onDeposited(CheckData check, String[] reasons);
    }

    private final String m_notAvailable;

    /**
     * @param notAvailable the message that a request gets while the service is not there
     */
    public LorvaViaCheckListener(String notAvailable) {
        super(TRANSACTION_PREFIX);
        m_notAvailable = notAvailable;
    }

    /** The deposit's disclaimer, or null when the service did not send it (getError tells why). */
    public String getDisclaimer() {
        return null;
    }

    public LorvaViaError getError() {
        return new LorvaViaError(0, m_notAvailable);
    }

    public void requestAccounts(String pin, CheckCallback callback) {
        String signature = AuthMessage.toHex(AuthMessage.sha256(("accounts|" + pin).getBytes(StandardCharsets.UTF_8)));
        send(new String[] {"action", "accounts", "signature", signature}, new BaseCommand() {
            @Override
            public void onResponse(JSONObject json, ServerResponse response) {
                JSONArray items = json != null ? json.optJSONArray("accounts") : null;
                DdAccount[] accounts = new DdAccount[items != null ? items.length() : 0];
                for (int i = 0; i < accounts.length; i++) {
                    JSONObject a = items.optJSONObject(i);
                    accounts[i] = new DdAccount(a.optString("id"), a.optString("name", null), true, false, a.optString("info", null), null);
                }
                BaseUIUtil.runOnMainThread(() -> callback.onAccounts(accounts, null));
            }

            @Override
            public void onMessage(String message) {
                BaseUIUtil.runOnMainThread(() -> callback.onAccounts(null, new LorvaViaError(0, message)));
            }
        });
    }

    public void deposit(DdAccount account, double amount, Bitmap front, Bitmap back, CheckCallback callback) {
        send(new String[] {"action", "deposit", "account", account.getId(), "amount", Double.toString(amount), "front", png(front), "back", png(back)},
                new BaseCommand() {
            @Override
            public void onResponse(JSONObject json, ServerResponse response) {
                if (json == null) {
                    onMessage(null);
                    return;
                }
                JSONArray reasons = json.optJSONArray("reasons");
                if (reasons != null) {
                    String[] texts = new String[reasons.length()];
                    for (int i = 0; i < texts.length; i++) {
                        texts[i] = reasons.optString(i);
                    }
                    BaseUIUtil.runOnMainThread(() -> callback.onDeposited(null, texts));
                } else {
                    CheckData check = new CheckData(json.optLong("id"), json.optLong("number"), json.optDouble("amount"), json.optString("currency", null),
                            json.optDouble("balance"), CheckData.STATE_PENDING, json.optString("status", null), json.optString("description", null), null, null);
                    BaseUIUtil.runOnMainThread(() -> callback.onDeposited(check, null));
                }
            }

            @Override
            public void onMessage(String message) {
                BaseUIUtil.runOnMainThread(() -> callback.onDeposited(null, new String[] {message}));
            }
        });
    }

    private static String png(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** Sends the request's name, value pairs as JSON. */
    private static void send(String[] pairs, BaseCommand command) {
        JSONObject request = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                request.put(pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            command.onMessage(e.getMessage());
            return;
        }
        FixMessage message = new FixMessage(TYPE);
        message.addNewId();
        message.addField(FieldDefs.JSON_PAYLOAD.create(request.toString()));
        if (ControlRegistry.getInstance().sendMessage(message, command) == null) {
            command.onMessage(null);
        }
    }
}

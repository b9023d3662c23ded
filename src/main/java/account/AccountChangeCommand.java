package account;

import commands.BaseCommand;

import fields.FieldDefs;

import fix.message.ServerResponse;

import org.json.JSONObject;

import payloads.AccountChangeResult;

/** Hands the server's answer to an AccountChangeMessage to its callback. */
public class AccountChangeCommand extends BaseCommand {
    private final AccountChangeCallback m_callback;

    public AccountChangeCommand(AccountChangeCallback callback) {
        m_callback = callback;
    }

    @Override
    public void onResponse(JSONObject json, ServerResponse response) {
        m_callback.onChanged(new AccountChangeResult(FieldDefs.ACCOUNT.get(response.getMessage())));
    }

    @Override
    public void onMessage(String message) {
        m_callback.onFail(message);
    }
}

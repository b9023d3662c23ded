package bot;

import android.os.Bundle;

import atws.activity.melneno.WebDrivenSubscription;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.orders.OrderDataParcelable;

import melneno.WebDrivenCommand;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bot: a server-driven page (ibbot.html). Its subscription tells the server where the bot was opened from,
 * for which contract and order, and the intent (with its parameters) it starts with.
 */
public class BotSubscription extends WebDrivenSubscription {
    private OrderDataParcelable m_orderData;
    private String m_botOrigin;
    private String m_conidex;
    private String m_intentId;
    private Bundle m_intentParameters;

    public BotSubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    @Override
    public WebDrivenCommand.Type getCommandType() {
        return WebDrivenCommand.Type.BOT;
    }

    @Override
    public String getHtmlFileName() {
        return "ibbot.html";
    }

    public void setOrderData(OrderDataParcelable orderData) { m_orderData = orderData; }
    public void setBotOrigin(String origin) { m_botOrigin = origin; }
    public void setConidex(String conidex) { m_conidex = conidex; }

    public void setIntent(String intentId, Bundle parameters) {
        m_intentId = intentId;
        m_intentParameters = parameters;
    }

    @Override
    public void prepareSubscribeRequest(JSONObject query, JSONObject subscribe) throws JSONException {
        super.prepareSubscribeRequest(query, subscribe);
        subscribe.putOpt("origin", m_botOrigin);
        subscribe.putOpt("conidex", m_conidex);
        subscribe.putOpt("order", m_orderData != null ? m_orderData.toString() : null);
        if (m_intentId != null) {
            JSONObject parameters = new JSONObject();
            if (m_intentParameters != null) {
                for (String key : m_intentParameters.keySet()) {
                    parameters.put(key, String.valueOf(m_intentParameters.get(key)));
                }
            }
            subscribe.put("intent", new JSONObject().put("id", m_intentId).put("params", parameters));
        }
    }
}

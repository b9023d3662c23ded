package lens;

import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import atws.activity.melneno.restapiwebapp.lens.LensStateAwareWebApp;
import atws.activity.melneno.restapiwebapp.lens.LensStatesManager;
import atws.activity.melneno.restapiwebapp.lens.LensWebAppBridge;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.Lens;
import atws.shared.web.WebAppContext;

import control.ControlRegistry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A lens page (by default its settings page): the lens web app named by the context's lens, at the context's
 * relative URL. The page names itself ("title") and reports the account's choice ("lens_state" {state}).
 */
public class LensSettingsSubscription extends LensWebAppBridge {
    private String m_webAppTitle;

    public LensSettingsSubscription(BaseSubscription.SubscriptionKey key, WebAppContext wac) {
        super(key, wac);
    }

    public Lens getLens() {
        Lens lens = Lens.byCodeName(getInitData().getLensCodeName());
        return lens != null ? lens : Lens.IMP;
    }

    /** Whether the page reloads when the account's lens state changes. */
    public boolean tracksLensStates() {
        return false;
    }

    @Override
    public RestWebAppUrlLogic createUrlLogic() {
        return new LensStateAwareWebApp(this, getLens().webApp(), tracksLensStates(), getRawInitData()) {
        };
    }

    @Override
    public String handleAction(JSONObject message, String action) throws JSONException {
        JSONObject data = message.optJSONObject("data");
        if ("title".equals(action)) {
            m_webAppTitle = data != null ? data.optString("title", null) : message.optString("title", null);
            refreshToolbar();
            return null;
        }
        if ("lens_state".equals(action) && data != null) {
            account.Account account = ControlRegistry.getInstance().currentAccount;
            if (account != null) {
                LensStatesManager.instance().changeState(account.code(), LensStatesManager.UserState.valueOf(data.getString("state")));
            }
            return null;
        }
        return super.handleAction(message, action);
    }

    public String getWebAppTitle() {
        return m_webAppTitle;
    }
}

/*
 * Web-driven subscription for physical delivery. startWebApp destroys any earlier web app logic,
 * starts a new DeliveryWebAppLogic tied to the current account, and registers a delivery command
 * with ControlRegistry. unsubscribe unsets that command and destroys the logic before the base
 * unsubscribe runs. Incoming data is kept only when its "T" field is "BT", and then its "P" object
 * is passed on as a string. The URL provider is built from targetPath, so setTargetPath must run
 * before createUrlProvider.
 */
package veltanix;

import atws.activity.melneno.WebAppUrlProvider;
import atws.activity.melneno.WebDrivenHost;
import atws.activity.melneno.WebDrivenSubscription;
import atws.activity.melneno.restapiwebapp.RestWebAppNamedLogic;
import atws.shared.activity.base.BaseSubscription;

import control.ControlRegistry;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Logger;

import account.Account;
import melneno.RestWebAppName;
import melneno.UrlProvider;
import melneno.WebDrivenCommand;
import melneno.WebDrivenHandler;

public class DeliverySubscription extends WebDrivenSubscription {

    public RestWebAppNamedLogic webAppUrlLogic;

    public WebDrivenCommand deliveryCommand;

    /**
     * Path passed to the URL provider; it stays null unless setTargetPath is called.
     */
    public String targetPath;

    public DeliverySubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    @Override
    public String handleReceivedData(JSONObject jdata, String id) throws JSONException {
        return extractPayload(jdata);
    }

    @Override
    public String preProcessReceivedData(JSONObject data) {
        try {
            // A missing "P" or "T" field throws JSONException, which is logged, and the method
            // returns null.
            JSONObject pdata = data.getJSONObject("P");
            String type = data.getString("T");
            if (Logger.isDebugEnabled()) {
                Logger.debug(String.format("DeliverySubscription.preProcessReceivedData: type=%s (data=%s)", type, data));
            }
            // Any type other than "BT" falls through and returns null.
            if (Logger.safeEquals(type, "BT")) {
                return pdata != null ? pdata.toString() : null;
            }
        } catch (JSONException e) {
            Logger.error(e.getMessage());
        }
        return null;
    }

    public String getInitialUrl() {
        return null;
    }

    public WebDrivenHandler createHandler() {
        return null;
    }

    public UrlProvider createUrlProvider() {
        return new WebAppUrlProvider(getWebAppHost(), null, targetPath);
    }

    @Override
    public WebDrivenCommand.Type getCommandType() {
        return WebDrivenCommand.Type.PHYSICAL_DELIVERY;
    }

    @Override
    public void startWebApp() {
        // The earlier logic is destroyed first, so a restart never leaves two web app logics
        // running.
        if (webAppUrlLogic != null)
            webAppUrlLogic.destroy();
        webAppUrlLogic = new DeliveryWebAppLogic(this);
        webAppUrlLogic.start();
        onWebAppStarted();
        ControlRegistry.getInstance().setCommand(createDeliveryCommand());
        // The restart flag is cleared only after the logic has started and the command is
        // registered.
        restartRequired.set(false);
    }

    @Override
    public void unsubscribe() {
        // Unsets the same command instance that createDeliveryCommand stored.
        ControlRegistry.getInstance().unsetCommand(deliveryCommand);
        if (webAppUrlLogic != null)
            webAppUrlLogic.destroy();
        super.unsubscribe();
    }

    @Override
    public boolean canSubscribe() {
        // Subscribing waits until the web app is ready and the base conditions also hold.
        return isWebAppReady() && super.canSubscribe();
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public class DeliveryWebAppLogic extends RestWebAppNamedLogic {
        public DeliveryWebAppLogic(WebDrivenHost wdh) {
            super(wdh, RestWebAppName.PHYSICAL_DELIVERY);
        }

        @Override
        public Account getAccount() {
            // The account comes from the enclosing subscription each time it is asked for, not
            // from a copy stored at creation.
            return DeliverySubscription.this.getCurrentAccount();
        }

        @Override
        public boolean requiresAccount() {
            return true;
        }
    }

    public final WebDrivenCommand createDeliveryCommand() {
        // The new command is kept in deliveryCommand so unsubscribe can unset that exact instance.
        return deliveryCommand = new WebDrivenCommand(getCommandId(), getCommandListener(), getCommandType().type());
    }
}

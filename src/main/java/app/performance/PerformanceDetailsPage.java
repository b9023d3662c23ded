/*
 * Hosts the performance details web app and keeps a trade quantity in step with it. startLoading
 * marks the page as not loaded and replaces any earlier URL logic with a fresh one. It then resets
 * the content and registers a WebDrivenCommand with ControlRegistry, and onDetach unregisters that
 * same command object. createCommand packs the contract id and the current quantity into a
 * QuantityPresetCommand. setQuantity stores each change and pushes it to the web app only once the
 * web app is ready.
 */
package app.performance;

import atws.activity.melneno.restapiwebapp.RestWebAppNamedLogic;
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import atws.shared.persistent.PersistentStore;

import control.FeatureFlags;
import control.OrderTypes;
import control.ControlRegistry;

import melneno.RestWebAppName;
import melneno.WebDrivenCommand;
import melneno.WebDrivenEventHandler;
import melneno.WebDrivenRequest;

import webpage.BaseWebDrivenPage;

public class PerformanceDetailsPage extends BaseWebDrivenPage {
    /**
     * Starts at 1, so a preset built before any setQuantity call still carries a quantity;
     * QuantityPresetCommand drops the quantity only when it is 0.
     */
    public int quantity = 1;
    public RestWebAppUrlLogic urlLogic;
    public WebDrivenCommand webDrivenCommand;

    public PerformanceDetailsPage() {
        super(RestWebAppName.PERFORMANCE_DETAILS.codeName());
    }

    public static boolean isSymbolSupported(String symbol) {
        // The feature flag is checked first, so OrderTypes is never consulted while performance is
        // disabled.
        return FeatureFlags.isPerformanceEnabled() && OrderTypes.isSupported(symbol);
    }

    @Override
    public WebDrivenRequest createCommand() {
        return new QuantityPresetCommand(getConid(), quantity);
    }

    public void setQuantity(int quantity) {
        // Setting the same value again sends no duplicate message to the web app.
        if (quantity == this.quantity) {
            return;
        }
        this.quantity = quantity;
        // Before the web app is ready only the field changes; createCommand reads that stored
        // value.
        if (isWebAppReady()) {
            sendToWebApp(PerformanceMessages.quantity(quantity));
        }
    }

    @Override
    public void onDetach() {
        // Removes the command registered in startLoading before the base class detaches.
        ControlRegistry.getInstance().unsetCommand(webDrivenCommand);
        super.onDetach();
    }

    @Override public WebDrivenEventHandler createEventHandler() {
        return null;
    }

    @Override public String getSubtitle() {
        return null;
    }

    @Override
    public WebDrivenCommand.Type getCommandType(){
        return WebDrivenCommand.Type.PERF;
    }

    @Override
    public void startLoading() {
        pageLoaded.set(false);
        // The previous URL logic is cleaned up before it is replaced, so a reload never leaves two
        // running.
        if (urlLogic != null){
            urlLogic.cleanup();
        }

        urlLogic = new RestWebAppNamedLogic(this, RestWebAppName.PERFORMANCE_DETAILS);
        urlLogic.start();

        resetContent();

        // Built after the new URL logic has started and the content has been reset; onDetach later
        // unregisters this same object.
        webDrivenCommand = new WebDrivenCommand(getWebAppId(), getWebAppParams(), getCommandType().type());
        ControlRegistry.getInstance().setCommand(webDrivenCommand);
    }
}

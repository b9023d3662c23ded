package melneno;

import atws.activity.melneno.WebDrivenHost;
import atws.activity.melneno.WebDrivenSubscription;
import atws.shared.web.WebAppContext;

/** Helpers of web app contexts. */
public class WebDrivenUtils {
    /**
     * Gives context what the host's screen was opened with (its web app settings: title, contract, account ...),
     * keeping context's own URL and values.
     */
    public static WebAppContext applyHostSettings(WebDrivenHost host, WebAppContext context) {
        if (host instanceof WebDrivenSubscription && ((WebDrivenSubscription) host).getConsumer() != null) {
            WebAppContext settings = ((WebDrivenSubscription) host).getConsumer().getWebAppSettings();
            if (settings != null) {
                WebAppContext own = context.clone();
                context.mergeFrom(settings).mergeFrom(own);
            }
        }
        return context;
    }
}

/*
 * Sets up the recurring-investment web view fragment: a navigation arrow in the action bar, back
 * presses kept inside the web view while it has history, and a processor that sends JSON data to
 * the page.
 */
package atws.activity.recurringinvesttment;

import atws.activity.base.ActionBarConfig;
import atws.activity.melneno.restapiwebapp.am.Gen2WebViewFragment;
import atws.activity.melneno.restapiwebapp.RestWebAppProcessor;

public class RecurringInvestmentCreateFragment extends Gen2WebViewFragment {

    @Override
    public String getLogTag() {
        return "RecurringInvestmentCreateFragment";
    }

    @Override
    public ActionBarConfig getBackButtonAction() {
        return ActionBarConfig.NAVIGATION_ARROW;
    }

    @Override
    public boolean shouldHandleBackPress() {
        // When the web view has no history, this returns false, so the host handles back and
        // leaves the screen.
        return webViewCanGoBack();
    }

    public class WebAppProcessor extends Gen2WebViewFragment.Gen2WebViewProcessor {

        public WebAppProcessor() {
            super();
        }

        @Override
        public String buildScript(final String jsonData) {
            // jsonData is inserted unquoted as the argument of sendToWebApp, so it must already be
            // a valid JavaScript expression such as a JSON object.
            return "javascript:sendToWebApp(" + jsonData + ")";
        }

        @Override
        public String getProcessorName() {
            return "RecInvWebappProcessor";
        }
    }

    @Override
    public RestWebAppProcessor createWebProcessor() {
        return new WebAppProcessor();
    }
}

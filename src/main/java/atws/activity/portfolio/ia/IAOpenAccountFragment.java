/*
 * A web-view fragment whose only change is to return the default action-bar configuration as its
 * back-button action.
 */
package atws.activity.portfolio.ia;

import atws.activity.base.ActionBarConfig;
import atws.activity.melneno.restapiwebapp.am.Gen2WebViewFragment;

public class IAOpenAccountFragment extends Gen2WebViewFragment {

    @Override
    public ActionBarConfig getBackButtonAction() {
        return ActionBarConfig.DEFAULT;
    }

}

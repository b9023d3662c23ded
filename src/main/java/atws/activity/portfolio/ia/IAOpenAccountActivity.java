/*
 * Hosts an IAOpenAccountFragment as the main web-view fragment and passes it the launching
 * intent's extras as its arguments.
 */
package atws.activity.portfolio.ia;

import atws.activity.melneno.restapiwebapp.am.Gen2WebViewActivity;
import atws.activity.melneno.restapiwebapp.am.Gen2WebViewFragment;

public class IAOpenAccountActivity extends Gen2WebViewActivity {

    @Override
    public Gen2WebViewFragment createMainFragment() {
        IAOpenAccountFragment fragment = new IAOpenAccountFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

}

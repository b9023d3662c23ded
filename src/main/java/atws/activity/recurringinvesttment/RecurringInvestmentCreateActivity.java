/*
 * Hosts the recurring-investment web view, creating its fragment and passing the launching
 * intent's extras on as the fragment's arguments.
 */
package atws.activity.recurringinvesttment;

import atws.activity.melneno.restapiwebapp.am.Gen2WebViewActivity;
import atws.activity.melneno.restapiwebapp.am.Gen2WebViewFragment;

/**
 * Web view activity for creating a recurring investment.
 */
public class RecurringInvestmentCreateActivity extends Gen2WebViewActivity {

    @Override
    public Gen2WebViewFragment createMainFragment() {
        RecurringInvestmentCreateFragment fragment = new RecurringInvestmentCreateFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

}

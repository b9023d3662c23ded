package atws.activity.trades;

import android.content.Intent;
import android.os.Bundle;

import atws.activity.base.BaseActivity;
import atws.activity.melneno.WebDrivenActivity;

import common.StringUtils;

/**
 * Host of the trading settings page (TradingSettingsFragment), under the title that its opener gives.
 */
public class TradingSettingsActivity extends WebDrivenActivity {

    public static void start(BaseActivity activity, String title) {
        Intent intent = new Intent(activity, TradingSettingsActivity.class);
        if (StringUtils.isNotEmpty(title)) {
            intent.putExtra("atws.activity.title", title);
        }
        activity.startActivity(intent);
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        if (getIntent().hasExtra("atws.activity.title")) {
            setTitle(getIntent().getStringExtra("atws.activity.title"));
        }
    }

    /** Opened on top of the launchpad, not from the navigation menu: back returns to its opener. */
    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public TradingSettingsFragment createMainFragment() {
        TradingSettingsFragment fragment = new TradingSettingsFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}

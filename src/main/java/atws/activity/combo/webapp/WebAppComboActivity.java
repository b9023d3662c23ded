/*
 * Hosts the option chain web app under a header that shows the symbol and exchange from the start
 * params in the intent extras. createIntent packs those params, and createMainFragment passes the
 * same extras to the container fragment, which hands them on to the web page fragment. setupHeader
 * reads them again at creation and on each new intent. On a fresh creation the screen may show
 * TrySpreadsBottomSheet, and openOptionChain switches to OptionChainActivity, turns on the legacy
 * chain and finishes this screen.
 */
package atws.activity.combo.webapp;

import atws.app.R;
import common.StringUtils;

import atws.shared.util.IntentUtils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import atws.activity.combo.OptionChainActivity;
import atws.activity.melneno.restapiwebapp.RestWebAppActivity;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.options.OptionsUtils;
import atws.shared.persistent.PersistentSettings;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.RequestCodes;
import atws.util.AppUiUtil;

import contract.OptionsWizardMode;

import control.ControlRegistry;

import java.util.List;

public class WebAppComboActivity extends RestWebAppActivity implements ConfigMenuListener {

    public TextView symbolView;
    public TextView exchangeView;

    /**
     * The start params go in under WebAppComboFragment's key, so
     * WebAppComboFragment.getStartParams can read them back from the extras. openOptionChain reads
     * the boolean back under the same key.
     */
    public static Intent createIntent(Context context,
                                      OptionsUtils.WebappStartParams startParams,
                                      boolean selectContractTarget) {
        Bundle extras = WebAppComboFragment.putStartParams(new Bundle(), startParams);

        Intent intent = new Intent();
        intent.setClass(context, WebAppComboActivity.class);
        intent.putExtra("atws.selectcontract.target.activity", selectContractTarget);
        intent.putExtras(extras);

        return intent;
    }

    @Override
    public String getHeaderTitle() {
        return "Option chain";
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);

        if (!BaseUIUtil.isTabletWidth(this)) {
            // keep phones in portrait orientation
            AppUiUtil.setOrientationOnLayout(this, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // If the header layout is absent, both views stay null and setupHeader only logs warnings.
        View headerView = findViewById(R.id.webappHeaderLayout);
        if (headerView != null) {
            exchangeView = headerView.findViewById(R.id.netLiquidationValueText);
            symbolView = headerView.findViewById(R.id.symbolHeaderTxt);
        }

        Intent intent = getIntent();
        Bundle bundle = intent != null ? intent.getExtras() : null;
        if (bundle != null) {
            setupHeader(bundle);
        } else {
            getLogger().warn(".onCreateGuarded header doesn't setup. Intent extras absent");
        }

        // The sheet is shown only while the persisted first-time flag is set, and its dismissal
        // clears that flag. It is skipped when the activity state is saved or the activity is
        // finishing, because committing a fragment after the state is saved throws.
        if (PersistentSettings.INSTANCE.isLegacyOptionChainsFirstTime()
                && !getLifecycleState().isSaved()
                && !isFinishing()) {
            TrySpreadsBottomSheet bottomSheet = new TrySpreadsBottomSheet();
            bottomSheet.show(getSupportFragmentManager(), "");
        }
    }

    @Override
    public WebAppComboContainerLeafFragment createMainFragment() {
        WebAppComboContainerLeafFragment fragment = new WebAppComboContainerLeafFragment();
        // The activity's extras become the container's arguments, and
        // WebAppComboContainerBaseFragment copies them on to the web page fragment.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    /** The page menu's items are the web page's (its container hands them on). */
    @Override
    public List getExtraFragments() {
        return getMainFragment() instanceof ConfigMenuListener ? ((ConfigMenuListener) getMainFragment()).configItemsList() : super.getExtraFragments();
    }

    @Override
    public void launchSearchScreen() {
        Intent intent = IntentUtils.createSearchIntent(this);
        intent.putExtra("atws.intent.option.wizard.mode", OptionsWizardMode.DO_NOT_ADD.getId());
        startActivity(intent);
    }

    /**
     * Switches to the legacy option chain. It stores the preference and opens OptionChainActivity
     * with the underlying, symbol, type codes and select-contract flag from this screen's extras.
     * It then records the underlying in the execution filter under "LegacyToolOption" and
     * finishes, so going back does not return here. getStartParams throws IllegalArgumentException
     * if the extras are missing.
     */
    public void openOptionChain() {
        PersistentSettings.INSTANCE.setShowLegacyOptionChains(Boolean.TRUE);

        Bundle bundle = getIntent().getExtras();
        OptionsUtils.WebappStartParams webappStartParams = WebAppComboFragment.getStartParams(bundle);

        startActivityForResult(
                OptionChainActivity.createIntent(getContext(),
                        webappStartParams.underlying().getConidEx(),
                        webappStartParams.symbol(),
                        webappStartParams.underlyingType().code(),
                        webappStartParams.optionType().code(),
                        bundle.getBoolean("atws.selectcontract.target.activity", false),
                        Integer.MIN_VALUE,
                        false
                ),
                RequestCodes.OPTION_CHAIN
        );
        ControlRegistry.getInstance().getOrCreateExecutionFilter().put(
                "LegacyToolOption",
                webappStartParams.underlying().getConidEx()
        );
        finish();
    }

    /**
     * Each header view is shown only when its value is non-empty and hidden otherwise, and a
     * missing view is logged and skipped. The symbol comes from the params, the exchange from the
     * underlying contract.
     */
    public final void setupHeader(Bundle bundle) {
        OptionsUtils.WebappStartParams webappStartParams = WebAppComboFragment.getStartParams(bundle);
        String symbol = webappStartParams.symbol();
        String exchange = webappStartParams.underlying().getExchange();
        if (symbolView != null) {
            if (!StringUtils.isNotEmpty(symbol)) {
                symbolView.setVisibility(View.GONE);
            } else {
                symbolView.setVisibility(View.VISIBLE);
                BaseUIUtil.setAutomationTag(
                        symbolView,
                        symbol,
                        "SYMBOL"
                );
                symbolView.setText(BaseUIUtil.formatSymbol(symbol));
            }
        } else {
            getLogger().warn(". setupHeader symbol was not setup. Text view was not found");
        }

        if (exchangeView != null) {
            if (!StringUtils.isNotEmpty(exchange)) {
                exchangeView.setVisibility(View.GONE);
            } else {
                exchangeView.setVisibility(View.VISIBLE);
                BaseUIUtil.setAutomationTag(
                        exchangeView,
                        exchange,
                        "EXCHANGE"
                );
                exchangeView.setText(exchange);
            }
        } else {
            getLogger().warn(". setupHeader exchange was not setup. Text view was not found");
        }
    }

    @Override
    public void onNewIntentGuarded(Intent intent) {
        // New extras can carry a different underlying, so the header is rebuilt from them before
        // the base class handles the intent.
        Bundle bundle = intent != null ? intent.getExtras() : null;
        if (bundle != null) {
            setupHeader(bundle);
        } else {
            getLogger().warn(".onNewIntentGuarded header doesn't setup. Intent extras absent");
        }
        super.onNewIntentGuarded(intent);
    }

    @Override
    public int getHeaderLayoutRes() {
        return R.layout.webapp_combo_header;
    }

    @Override
    public void onActivityResultHook(int requestCode, int resultCode, Intent data) {
        // A successful FINISH_ON_SUCCESS result closes this screen as well. Every result, that one
        // included, still goes on to the base class.
        if (resultCode == RESULT_OK && requestCode == RequestCodes.FINISH_ON_SUCCESS) {
            finish();
        }

        super.onActivityResultHook(requestCode, resultCode, data);
    }
}

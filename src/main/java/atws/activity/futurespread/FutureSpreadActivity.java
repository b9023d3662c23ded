/*
 * Hosts the future spread list under a custom header that shows the symbol and the first exchange.
 * A footer spinner for switching exchanges is shown only when there are at least two. The extras
 * built by createIntent feed both the header and the FutureSpreadFragment created as the main
 * fragment. On resume, the spinner is set to the subscription's current exchange and then given a
 * listener that forwards the user's picks to the fragment. That listener and the adapter are
 * detached before the controller is destroyed. Navigation clicks and back presses both finish with
 * RESULT_CANCELED.
 */
package atws.activity.futurespread;

import atws.app.R;
import common.StringUtils;

import spreadsub.FutureSpreadSubscription;
import spreadsub.FutureSpreadUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import atws.activity.base.FragmentHostActivity;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.ui.TwsToolbar;
import atws.shared.util.BaseUIUtil;

import java.util.List;

public class FutureSpreadActivity extends FragmentHostActivity implements ConfigMenuListener {

    public Spinner spinner;

    /**
     * Builds the launch intent. The exchanges are stored as a String array under
     * "atws.activity.exchangelist", so exchanges must not be null. The same extras later become
     * the fragment's arguments.
     */
    public static Intent createIntent(Context context, String conidExchange, List<String> exchanges, String symbol, boolean selectContractTarget, int counter) {
        Intent intent = new Intent();
        intent.putExtra("atws.activity.conidExchange", conidExchange);
        intent.putExtra("atws.activity.exchangelist", exchanges.toArray(new String[0]));
        intent.putExtra("atws.activity.symbol", symbol);
        intent.putExtra("atws.selectcontract.target.activity", selectContractTarget);
        intent.putExtra("atws.intent.counter", counter);
        intent.setClass(context, FutureSpreadActivity.class);
        return intent;
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);

        TwsToolbar toolbar = getPrimaryToolbar();
        if (toolbar != null) {
            toolbar.getNavigationView().setOnClickListener(v -> onNavigationClick(v));
        }

        TextView symbolTv = findViewById(R.id.symbolTv);
        TextView exchangeTv = findViewById(R.id.exchangeTv);

        Bundle b = getIntent().getExtras();
        // The extras may be null. The symbol then stays null, and the exchange list comes from
        // FutureSpreadUtils.getExchangeList(b).
        String symbol = b != null ? b.getString("atws.activity.symbol") : null;
        List<String> exchanges = FutureSpreadUtils.getExchangeList(b);

        symbolTv.setText(symbol);
        BaseUIUtil.setContentDescriptionByMode(symbolTv, symbol, "SYMBOL");

        // The header shows only the first exchange. With an empty list, exchangeTv keeps its
        // layout text.
        if (!exchanges.isEmpty()) {
            String exchange = exchanges.get(0);
            exchangeTv.setText(exchange);
            BaseUIUtil.setContentDescriptionByMode(exchangeTv, exchange, "EXCHANGE");
        }

        spinner = findViewById(R.id.footerSpinner);
        initExchangeSpinner(spinner, getContext(), exchanges);
        BaseUIUtil.setContentDescriptionByMode(spinner, null, "EXCHANGE_SPINNER");
    }

    @Override
    public boolean hasCustomHeader() {
        return true;
    }

    @Override
    public boolean hasSearchButton() {
        return true;
    }

    @Override
    public int getHeaderLayoutRes() {
        return R.layout.spread_activity_header;
    }

    @Override
    public View.OnClickListener createSearchClickListener() {
        return v -> {
            onSearchClicked(v);
        };
    }

    public final void openContractSelector() {
        startActivity(FutureSpreadUtils.createSelectorIntent(this));
    }

    public final void onSearchClicked(View v) {
        openContractSelector();
    }

    public final void onNavigationClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBeforeControllerDestroy() {
        // Removing the listener and adapter before the base teardown stops selection callbacks
        // from reaching a destroyed fragment. Nulling the field turns later applyExchangeSelection
        // calls into no-ops.
        if (spinner != null) {
            spinner.setOnItemSelectedListener(null);
            spinner.setAdapter(null);
            spinner = null;
        }
        super.onBeforeControllerDestroy();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    public final void applyExchangeSelection() {
        FutureSpreadFragment fragment = (FutureSpreadFragment) getMainFragment();
        // Either the spinner or the fragment can already be gone during teardown or before the
        // fragment is attached. In both cases there is nothing to apply.
        if (spinner == null || fragment == null) {
            return;
        }
        String selectedItem = (String) spinner.getSelectedItem();
        // An empty or null selection is ignored. The fragment itself skips the request when the
        // exchange is unchanged.
        if (StringUtils.isNotEmpty(selectedItem)) {
            fragment.selectExchange(selectedItem);
        }
    }

    public final void selectCurrentExchange() {
        FutureSpreadFragment fragment = (FutureSpreadFragment) getMainFragment();
        if (fragment == null) {
            return;
        }
        // Before the fragment has a subscription, the spinner is left where it is.
        FutureSpreadSubscription subscription = fragment.getSubscription4();
        if (subscription == null) {
            return;
        }
        String currentExchange = subscription.getExchange();

        // The loop selects the first item equal to the subscription's exchange. If none matches,
        // the current selection stays. This relies on the spinner field being non-null, which
        // onResumeLogic checks before calling.
        Spinner spinner = this.spinner;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (currentExchange.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    public final void initExchangeSpinner(Spinner spinner, Context context, List<String> exchanges) {
        if (spinner == null) {
            getLogger().err(".initExchangeSpinner Exchange spinner is not initialized!");
            return;
        }
        // Save is disabled so the restored spinner state does not override the selection taken
        // from the subscription on resume.
        spinner.setSaveEnabled(false);
        // With zero or one exchange there is nothing to choose, so the spinner is hidden and gets
        // no adapter. For example, ["A"] hides it and ["A","B"] shows both.
        if (exchanges.size() < 2) {
            spinner.setVisibility(View.GONE);
        } else {
            ArrayAdapter<String> aa = new ArrayAdapter<>(context,
                    R.layout.spread_contract_spinner_item, exchanges);
            aa.setDropDownViewResource(R.layout.spread_contract_spinner);
            spinner.setAdapter(aa);
            spinner.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResumeLogic() {
        super.onResumeLogic();
        // The spinner is synced first and the listener attached afterwards. If a selection
        // callback still fires for the current exchange, FutureSpreadFragment.selectExchange
        // returns early because the value is unchanged.
        if (spinner != null) {
            selectCurrentExchange();
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    applyExchangeSelection();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    @Override
    public boolean hasNavigationBackButton() {
        // The toolbar back button appears only in debug builds.
        return isDebugBuild();
    }

    @Override
    public FutureSpreadFragment createMainFragment() {
        FutureSpreadFragment res = new FutureSpreadFragment();
        res.setArguments(getIntent().getExtras());
        return res;
    }
}

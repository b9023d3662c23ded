package atws.activity.combo;

import atws.app.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.attrs.SubscriptionManager;
import app.optionchain.OptionChainFragment;
import app.optionchain.OptionChainTableAdapter;

import atws.activity.base.BaseActivity;
import atws.activity.combo.dalbedex.DalbeDexActivity;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.activity.configmenu.PageConfigContext;
import atws.shared.ui.TextBinder;
import atws.shared.ui.TwsToolbar;

import chain.ChainRequest;
import chain.ChainSettings;

import contract.ColumnSpec;

import control.Record;

import market.TickerField;

import oca.OcaView;

import orders.OrderParams;

import quotes.OptionQuote;

import resources.ResourceStrings;

import utils.CapabilitySet;

import java.util.ArrayList;
import java.util.List;

/**
 * The option chain of an underlying (the legacy chain): strikes in rows, calls on one side and puts
 * on the other, one page an expiry. Its subscription (OptionChainFragment) keeps the chain and its
 * quotes across re-creation; this screen shows them. Opened for a selection (a contract picked for
 * another screen), the chosen contracts go back to that screen.
 */
public class OptionChainActivity extends BaseActivity implements ConfigMenuListener {
    private static final String CONID_EX = "atws.optionchain.conidex";
    private static final String SYMBOL = "atws.optionchain.symbol";
    private static final String SEC_TYPE = "atws.optionchain.sectype";
    private static final String OPTION_SEC_TYPE = "atws.optionchain.option.sectype";
    private static final String SELECT_TARGET = "atws.selectcontract.target.activity";
    private static final String COUNTER = "atws.intent.counter";
    private static final String WEB_APP_COMBO = "atws.optionchain.webapp.combo";

    private TextView m_status;
    private View m_progress;
    private TextBinder m_textBinder;
    private OptionChainFragment m_subscription;

    /**
     * selectContractTarget: the chain picks contracts for the screen that opened it (under counter,
     * which is Integer.MIN_VALUE when there is none).
     */
    public static Intent createIntent(Context context, String conidEx, String symbol, String secType, String optionSecType,
                                      boolean selectContractTarget, int counter) {
        Intent intent = new Intent(context, OptionChainActivity.class);
        intent.putExtra(CONID_EX, conidEx);
        intent.putExtra(SYMBOL, symbol);
        intent.putExtra(SEC_TYPE, secType);
        intent.putExtra(OPTION_SEC_TYPE, optionSecType);
        intent.putExtra(SELECT_TARGET, selectContractTarget);
        if (counter != Integer.MIN_VALUE) {
            intent.putExtra(COUNTER, counter);
        }
        return intent;
    }

    /** webAppCombo: the chain may hand over to the combo web app (false when opened from it). */
    public static Intent createIntent(Context context, String conidEx, String symbol, String secType, String optionSecType,
                                      boolean selectContractTarget, int counter, boolean webAppCombo) {
        return createIntent(context, conidEx, symbol, secType, optionSecType, selectContractTarget, counter)
                .putExtra(WEB_APP_COMBO, webAppCombo);
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.option_chain_activity);
        m_status = findViewById(R.id.option_chain_status);
        m_progress = findViewById(R.id.option_chain_progress);
        m_textBinder = new TextBinder(findViewById(R.id.option_chain_title));
        // The screen has no main fragment to show the page menu's button for it.
        getPrimaryToolbar().getOptionsMenuView().setVisibility(View.VISIBLE);
        m_subscription = (OptionChainFragment) getSubscription2();
        if (m_subscription == null) {
            // The first start of this chain; a re-created screen finds its subscription under its key.
            Intent intent = getIntent();
            String symbol = intent.getStringExtra(SYMBOL);
            m_subscription = new OptionChainFragment(this, symbol, intent.getStringExtra(CONID_EX), symbol, null);
            SubscriptionManager.addSubscription(m_subscription);
        }
    }

    /** Kept by the screen: a screen opened over it (its settings, a ticket) cleans the registered subscriptions up. */
    @Override
    public OptionChainFragment getSubscription() {
        return m_subscription;
    }

    public ChainSettings getDalbeDex() {
        OptionChainFragment subscription = getSubscription();
        return subscription != null ? subscription.getDalbeDex() : null;
    }

    /** The page menu: the chain settings of this underlying (DalbeDexActivity, keyed by its conidex). */
    @Override
    public List getConfigItems() {
        List<PageConfigContext> items = new ArrayList<>();
        items.add(new PageConfigContext(ResourceStrings.getString(R.string.SETTINGS), PageConfigContext.PageConfigType.ACTION,
                () -> startActivity(new Intent(this, DalbeDexActivity.class).putExtra("conidex", getIntent().getStringExtra(CONID_EX))),
                null, "ChainSettings"));
        return items;
    }

    /** The security type of the options shown (options, or futures options for a future). */
    public String getOptionSecType() {
        return getIntent().getStringExtra(OPTION_SEC_TYPE);
    }

    public boolean isSelectionMode() {
        return getIntent().getBooleanExtra(SELECT_TARGET, false);
    }

    /** The table of the page shown, or null before the chain has loaded. */
    public OptionChainTableAdapter getTableAdapter() {
        return OptionChainTableAdapter.fromLayout(findViewById(R.id.option_chain_table));
    }

    public TextBinder getTextBinder() {
        return m_textBinder;
    }

    /** A tap on an option of the table (see ChainHost.applyOrderChange): the chain's logic picks it. */
    public boolean applyOrderChange(OrderParams params, ColumnSpec right, String expiry, boolean sell) {
        OptionChainFragment subscription = getSubscription();
        return subscription != null && subscription.subscriptionLogic.applyOrderChange(params, right, expiry, sell);
    }

    /** A quote of the chain changed: the table shows it when it is published (true: it was shown). */
    public boolean onQuoteUpdate(OptionQuote quote, TickerField downgradedTicker, String columnTag, boolean publish) {
        OptionChainTableAdapter adapter = getTableAdapter();
        if (adapter == null) {
            return false;
        }
        if (publish) {
            adapter.notifyDataSetChanged();
        }
        return true;
    }

    public void onRowsLoaded(ChainRequest request, List initialData) {
        OptionChainTableAdapter adapter = getTableAdapter();
        OptionChainFragment subscription = getSubscription();
        if (adapter != null) {
            adapter.onDataChanged();
        } else if (subscription != null && subscription.subscriptionLogic.getCurrentPage() != null) {
            // The first rows of the chain: its table is built on the chain's view (it attaches itself to it)
            // and asks the quotes of the rows in sight once it is laid out.
            new OptionChainTableAdapter(subscription.subscriptionLogic.host, subscription.subscriptionLogic.getCurrentPage(),
                    findViewById(R.id.option_chain_calls), findViewById(R.id.option_chain_strikes), findViewById(R.id.option_chain_puts),
                    m_textBinder, findViewById(R.id.option_chain_table)).onDataChanged();
        }
        hideLoading();
        updateStatus();
    }

    public void updateTitle() {
        OptionChainFragment subscription = getSubscription();
        TwsToolbar toolbar = getPrimaryToolbar();
        if (subscription != null && toolbar != null) {
            toolbar.setTitleText(subscription.getTitle());
        }
    }

    public void updateStatus() {
        OptionChainFragment subscription = getSubscription();
        if (m_status != null) {
            String status = subscription != null ? subscription.getStatus() : null;
            m_status.setText(status);
            m_status.setVisibility(status == null || status.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    public void showLoading() {
        if (m_progress != null) {
            m_progress.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (m_progress != null) {
            m_progress.setVisibility(View.GONE);
        }
    }

    public void updateToolbar() {
        refreshToolbar();
    }

    public void updateMenu() {
        invalidateOptionsMenu();
    }

    /** Full screen shows the table alone, without the toolbar. */
    public void setFullScreen(boolean fullScreen) {
        TwsToolbar toolbar = getPrimaryToolbar();
        if (toolbar != null) {
            toolbar.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        }
    }

    /** An action of the chain's menu or of its cells: true when the chain took it. */
    public boolean handleAction(String action) {
        OptionChainFragment subscription = getSubscription();
        if (subscription != null && subscription.canHandle(action)) {
            subscription.onAction(action);
            return true;
        }
        return false;
    }

    /** What the chain can do changed: its menu is built again. */
    public void applyCapabilities(CapabilitySet capabilitySet) {
        updateMenu();
    }

    /** What the chain's sides can do changed: its menu is built again. */
    public void updateCapabilities(CapabilitySet c1, CapabilitySet c2, CapabilitySet c3, CapabilitySet c4) {
        updateMenu();
    }

    /** The table's columns changed (by the layout's name): the table is drawn again. */
    public void applyLayout(String appLayout) {
        OptionChainTableAdapter adapter = getTableAdapter();
        if (adapter != null) {
            adapter.refresh();
        }
    }

    public void updateStrikes() {
        OptionChainTableAdapter adapter = getTableAdapter();
        if (adapter != null) {
            adapter.reloadRows();
        }
    }

    public void updateExpiries() {
        updateTitle();
        updateStrikes();
    }

    public void updateHeader() {
        updateTitle();
    }

    public void updateFooter() {
        updateStatus();
    }

    /** A sheet of the chain, by its tag: shown again when the screen holds it. */
    public void showBottomSheet(String bottomSheetTag) {
        Fragment sheet = getSupportFragmentManager().findFragmentByTag(bottomSheetTag);
        if (sheet instanceof DialogFragment && ((DialogFragment) sheet).getDialog() != null) {
            ((DialogFragment) sheet).getDialog().show();
        }
    }

    /** The underlying's record: its changes show in the header. */
    public OcaView getOcaView() {
        return new OcaView() {
            @Override
            public void onRecordUpdate(Record record) {
                runOnUiThread(OptionChainActivity.this::updateHeader);
            }
        };
    }

    /** The chosen option's record: its changes show in the footer. */
    public OcaView getAlternateOcaView() {
        return new OcaView() {
            @Override
            public void onRecordUpdate(Record record) {
                runOnUiThread(OptionChainActivity.this::updateFooter);
            }
        };
    }
}

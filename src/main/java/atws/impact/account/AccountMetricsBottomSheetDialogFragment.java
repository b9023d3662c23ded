package atws.impact.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import atws.app.R;
import atws.shared.ui.TwsBottomSheetDialogFragment;

import common.StringUtils;

import portfolio.PortfolioListener;
import portfolio.PortfolioManager;
import portfolio.PortfolioSummary;

/**
 * The selected account's metrics, opened from the account summary of the Impact menu: the totals of
 * the portfolio summary (net liquidation, market value, cash, buying power, unrealized P&amp;L), kept
 * up to date while the sheet shows. A value the server has not sent yet shows as a dash.
 */
public class AccountMetricsBottomSheetDialogFragment extends TwsBottomSheetDialogFragment implements PortfolioListener {

    private static final String[] FIELDS = {PortfolioSummary.NET_LIQUIDATION, PortfolioSummary.MARKET_VALUE,
            PortfolioSummary.CASH_VALUE, PortfolioSummary.BUYING_POWER, PortfolioSummary.UNREALIZED_PNL};
    private static final int[] LABELS = {R.string.NET_LIQUIDATION_LABEL, R.string.MARKET_VALUE,
            R.string.ACCOUNT_PAGE_CASH, R.string.BUYING_POWER_LABEL, R.string.UNREALIZED_PNL_LABEL};

    private static final int PADDING_DP = 16;
    private static final String NO_VALUE = "-";

    private final TextView[] m_values = new TextView[FIELDS.length];

    public static AccountMetricsBottomSheetDialogFragment newInstance() {
        return new AccountMetricsBottomSheetDialogFragment();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(inflater.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (PADDING_DP * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(inflater.getContext());
        title.setText(R.string.ACCOUNT_METRICS);
        title.setTextAppearance(android.R.style.TextAppearance_Material_Title);
        content.addView(title);
        for (int i = 0; i < FIELDS.length; i++) {
            LinearLayout row = new LinearLayout(inflater.getContext());
            row.setPadding(0, padding, 0, 0);
            TextView label = new TextView(inflater.getContext());
            label.setText(LABELS[i]);
            row.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            m_values[i] = new TextView(inflater.getContext());
            row.addView(m_values[i]);
            content.addView(row);
        }
        showSummary(PortfolioManager.getInstance().getSummary());
        return content;
    }

    @Override
    public void onStart() {
        super.onStart();
        // register tells the summary kept now, then each new one
        PortfolioManager.getInstance().register(this);
    }

    @Override
    public void onStop() {
        PortfolioManager.getInstance().removeListener(this);
        super.onStop();
    }

    @Override
    public void onSummary(PortfolioSummary.Summary summary) {
        View view = getView();
        if (view != null) {
            view.post(() -> showSummary(summary));
        }
    }

    @Override
    public void onAccountChanged(String id) {
        onSummary(null);
    }

    private void showSummary(PortfolioSummary.Summary summary) {
        for (int i = 0; i < FIELDS.length; i++) {
            String value = summary != null ? summary.getValue(FIELDS[i]) : null;
            m_values[i].setText(StringUtils.isNotEmpty(value) ? value : NO_VALUE);
        }
    }
}

package atws.impact.options.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.contract.SecurityType;

import atws.activity.base.BaseFragment;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.app.BaseTwsPlatform;

import columns.ActionBarConfig;
import columns.ColumnIds;

import control.ControlRegistry;
import control.Record;
import control.RecordListener;

import java.util.Locale;

import resources.ResourceStrings;

import utils.NumberUtils;

/**
 * The option performance details (the ticket's, the option detail sheet's and contract details 3's
 * section): for an option and a signed quantity (bought above 0, sold below), what the position makes at
 * expiry: its break-even, its most gain and loss, and how likely it ends in profit (the underlying's
 * price at expiry log-normal with the option's implied volatility). It follows the record's market data
 * while it is shown; without a record set, the record of its arguments' contract (a section's).
 */
public class ImpactOptPerfDetailFragment extends BaseFragment<BaseSubscription> {
    public static final ActionBarConfig PERF_COLUMNS = new ActionBarConfig(ColumnIds.LAST, ColumnIds.STRIKE, ColumnIds.RIGHT,
            ColumnIds.MULTIPLIER, ColumnIds.UNDERLYING_PRICE, ColumnIds.IMPLIED_VOLATILITY, ColumnIds.DAYS_TO_EXPIRY);

    private Record m_record;
    private int m_quantity = 1;

    private final RecordListener m_listener = new RecordListener() {
        @Override
        public void onRecordChanged(Record record) {
            BaseTwsPlatform.runOnUiThread(ImpactOptPerfDetailFragment.this::updateUi);
        }

        @Override
        public ActionBarConfig getMktDataFlags() {
            return PERF_COLUMNS;
        }
    };

    /** Options and futures options have a performance at expiry. */
    public static boolean isSupported(SecurityType secType) {
        return SecurityType.isOptionOrFop(secType);
    }

    public static boolean supportsSecType(SecurityType secType) {
        return isSupported(secType);
    }

    /** The greeks go with the performance: the security type's code. */
    public static boolean supportsGreeks(String secType) {
        return isSupported(SecurityType.fromCode(secType));
    }

    public void setContract(Record record, int quantity) {
        setRecord(record);
        updateQuantity(quantity);
    }

    public void setPerfData(Record record, int quantity) {
        setContract(record, quantity);
    }

    public void updateContract(Record record, int quantity) {
        setContract(record, quantity);
    }

    public void updateQuantity(int quantity) {
        m_quantity = quantity;
        updateUi();
    }

    /** The position held is the quantity shown. */
    public void updatePosition(int position) {
        updateQuantity(position);
    }

    private void setRecord(Record record) {
        if (record != m_record) {
            if (m_record != null && isResumed()) {
                m_record.unsubscribe(m_listener);
            }
            m_record = record;
            if (record != null && isResumed()) {
                record.subscribe(m_listener);
            }
        }
    }

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... args) {
        return BaseSubscription.NONE;
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.market_details_profit_probability_grid, container, false);
    }

    @Override
    public void onResumeGuarded() {
        // a panel of its host's page, not its main fragment
        String conidEx = getArguments() != null ? getArguments().getString("atws.activity.conidExchange") : null;
        if (m_record == null && conidEx != null) {
            m_record = ControlRegistry.instance().getRecord(conidEx);
        }
        if (m_record != null) {
            m_record.subscribe(m_listener);
        }
        updateUi();
    }

    @Override
    public void onPauseGuarded() {
        if (m_record != null) {
            m_record.unsubscribe(m_listener);
        }
        super.onPauseGuarded();
    }

    private void updateUi() {
        TextView values = getView() != null ? getView().findViewById(R.id.opt_perf_values) : null;
        if (values != null && m_record != null) {
            values.setText(describe(m_record, m_quantity));
        }
    }

    /** The break-even, most gain and loss and the probability of profit of quantity contracts (what is known of them). */
    public static String describe(Record record, int quantity) {
        Double premium = NumberUtils.parseDoubleOrNull(record.getLast());
        Double strike = NumberUtils.parseDoubleOrNull(record.getStrike());
        if (premium == null || strike == null || quantity == 0) {
            return "";
        }
        Double multiplierValue = NumberUtils.parseDoubleOrNull(record.getMultiplier());
        double size = Math.abs(quantity) * (multiplierValue != null ? multiplierValue : 100);
        boolean call = !"P".equals(record.getRight());
        boolean bought = quantity > 0;
        double breakEven = call ? strike + premium : strike - premium;
        // bought: the premium is the most lost; a call gains without limit, a put at most down to 0
        String limited = format(premium * size);
        String otherSide = call ? ResourceStrings.getString(R.string.OPT_PERF_UNLIMITED) : format((strike - premium) * size);
        StringBuilder text = new StringBuilder(ResourceStrings.format(R.string.OPT_PERF_BREAK_EVEN, format(breakEven)))
                .append('\n').append(ResourceStrings.format(R.string.OPT_PERF_MAX_GAIN, bought ? otherSide : limited))
                .append('\n').append(ResourceStrings.format(R.string.OPT_PERF_MAX_LOSS, bought ? limited : otherSide));
        Double underlying = NumberUtils.parseDoubleOrNull(record.value(ColumnIds.UNDERLYING_PRICE));
        Double volatility = NumberUtils.parseDoubleOrNull(record.getImpliedVolatilityText() != null
                ? record.getImpliedVolatilityText().replace("%", "") : null);
        Double days = NumberUtils.parseDoubleOrNull(record.value(ColumnIds.DAYS_TO_EXPIRY));
        if (underlying != null && volatility != null && days != null && breakEven > 0) {
            double sigma = (volatility > 1 ? volatility / 100 : volatility) * Math.sqrt(Math.max(days, 1) / 365.0);
            // the chance the underlying ends above the break-even
            double above = normal((Math.log(underlying / breakEven) - sigma * sigma / 2) / sigma);
            double profit = call == bought ? above : 1 - above;
            text.append('\n').append(ResourceStrings.format(R.string.OPT_PERF_PROBABILITY, String.format(Locale.US, "%.0f%%", profit * 100)));
        }
        return text.toString();
    }

    private static String format(double value) {
        return String.format(Locale.US, "%,.2f", value);
    }

    /** The standard normal distribution function (Abramowitz and Stegun 26.2.17). */
    private static double normal(double x) {
        double t = 1 / (1 + 0.2316419 * Math.abs(x));
        double poly = t * (0.319381530 + t * (-0.356563782 + t * (1.781477937 + t * (-1.821255978 + t * 1.330274429))));
        double tail = Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI) * poly;
        return x >= 0 ? 1 - tail : tail;
    }

    @Override
    public String loggerName() {
        return "ImpactOptPerfDetailFragment";
    }
}

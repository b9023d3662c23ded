package banner;

import atws.app.R;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The trading banner of the contract details screen: buy and sell buttons while the contract can be
 * traded, the trading mode with its description, and the profit factor entry when it is available.
 * It works on the banner views of the screen's root; a view the layout lacks is left out.
 */
public class TradingBannerController {
    private final View m_tradeBanner;
    private final View m_profitFactor;
    private final TextView m_modeLabel;
    private final TextView m_modeDescription;
    private boolean m_hidden;

    public TradingBannerController(ViewGroup root, final TradingBannerListener listener) {
        m_tradeBanner = root.findViewById(R.id.trading_banner);
        m_profitFactor = root.findViewById(R.id.trading_banner_profit_factor);
        m_modeLabel = root.findViewById(R.id.trading_banner_mode);
        m_modeDescription = root.findViewById(R.id.trading_banner_mode_description);
        View buy = root.findViewById(R.id.trading_banner_buy);
        if (buy != null) {
            buy.setOnClickListener(v -> listener.openOrderEntry('B', false, null));
        }
        View sell = root.findViewById(R.id.trading_banner_sell);
        if (sell != null) {
            sell.setOnClickListener(v -> listener.openOrderEntry('S', false, null));
        }
    }

    /** Shows the buy and sell banner; once hidden for good (hideTradeBanner) it stays hidden. */
    public void setTradeBannerVisible(boolean visible) {
        show(m_tradeBanner, visible && !m_hidden);
    }

    /** The contract can't be traded here: the banner goes for the life of the screen. */
    public void hideTradeBanner() {
        m_hidden = true;
        show(m_tradeBanner, false);
    }

    public void setProfitFactorVisible(boolean visible) {
        show(m_profitFactor, visible);
    }

    /** The trading mode's label; none (null or empty) hides it. */
    public void setTradingModeLabel(CharSequence label) {
        setText(m_modeLabel, label);
    }

    public void setTradingModeDescription(CharSequence description) {
        setText(m_modeDescription, description);
    }

    private static void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
            show(view, text != null && text.length() > 0);
        }
    }

    private static void show(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}

/*
 * Shows market data for option contracts: bid, ask, last, previous close, open interest and volume
 * as text, plus one HighLowTodayBand. isMarketDataHidden hides the panel unless the security type
 * is option or futures option. Views are bound in onViewCreatedGuarded, which must run before
 * updateMarketData because the updates do not check for null. An empty field leaves its previous
 * text. Where a missing value feeds the band, it is replaced by Double.MAX_VALUE.
 */
package atws.impact.contractdetails3.sections;

import common.StringUtils;

import app.contract.SecurityType;

import resources.ResourceStrings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import atws.app.R;
import atws.impact.contractdetails3.components.HighLowTodayBand;

import control.Record;

import org.json.JSONException;

import columns.ActionBarConfig;
import columns.ColumnIds;

public class MarketOptDataFragment extends BaseMarketDataFragment {
    public TextView optionLastText;
    public TextView optionPreviousCloseText;
    public TextView optionVolumeText;
    public TextView optionOpenInterestText;
    public TextView optionBidText;
    public TextView optionAskText;
    public HighLowTodayBand optionBand;
    /**
     * The eight Record columns this option panel reads, returned by getMarketDataColumns.
     */
    public static final ActionBarConfig columns = new ActionBarConfig(
        ColumnIds.OPEN_INTEREST,
        ColumnIds.OPTION_BID,
        ColumnIds.OPTION_VOLUME,
        ColumnIds.LAST_PRICE,
        ColumnIds.LOW_PRICE,
        ColumnIds.PREVIOUS_CLOSE,
        ColumnIds.HIGH_PRICE,
        ColumnIds.OPTION_ASK
    );

    public static final String bandLabel = ResourceStrings.getString(R.string.IMPACT_SELL_ORDERS);

    @Override
    public int getLayoutResId() {
        return R.layout.impact_contractdetails3_market_opt_data_fragment;
    }

    public ActionBarConfig getMarketDataColumns() {
        return columns;
    }

    @Override
    public boolean isMarketDataHidden() {
        // Visible only for OPTION and FUTURES_OPTION. Every other security type hides the panel.
        return getCurrency() != SecurityType.OPTION && getCurrency() != SecurityType.FUTURES_OPTION;
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        // These ids are looked up in this fragment's own layout, including high_low_band_primary
        // for the single band.
        optionLastText = view.findViewById(R.id.last_text);
        optionPreviousCloseText = view.findViewById(R.id.previous_close_text);
        optionVolumeText = view.findViewById(R.id.option_volume);
        optionOpenInterestText = view.findViewById(R.id.option_open_interest);
        optionBidText = view.findViewById(R.id.option_bid);
        optionAskText = view.findViewById(R.id.option_ask);
        optionBand = view.findViewById(R.id.high_low_band_primary);
    }

    @Override
    public void updateMarketData(Record r) {
        String bidStr = r.optionBid();
        if (StringUtils.isNotEmpty(bidStr)) {
            optionBidText.setText(bidStr);
        }
        String askStr = r.optionAsk();
        if (StringUtils.isNotEmpty(askStr)) {
            optionAskText.setText(askStr);
        }

        // Previous close and last fall back to Double.MAX_VALUE when empty, and both are passed to
        // the band as markers.
        double close = Double.MAX_VALUE;
        String closeStr = r.previousClose();
        if (StringUtils.isNotEmpty(closeStr)) {
            optionPreviousCloseText.setText(closeStr);
            close = parsePrice(closeStr);
        }

        double last = Double.MAX_VALUE;
        String lastStr = r.lastPrice();
        if (StringUtils.isNotEmpty(lastStr)) {
            optionLastText.setText(lastStr);
            last = parsePrice(lastStr);
        }

        String lowStr = r.lowPrice();
        String highStr = r.highPrice();

        // Low and high are parsed even when empty. Their labels are null in that case, so the band
        // is left without a caption for that end.
        double low = parsePrice(lowStr);
        double high = parsePrice(highStr);
        String highLabel = StringUtils.isNotEmpty(highStr) ? ResourceStrings.format(R.string.IMPACT_HI_LABEL, highStr) : null;
        String lowLabel = StringUtils.isNotEmpty(lowStr) ? ResourceStrings.format(R.string.IMPACT_LOW_LABEL, lowStr) : null;

        // The band spans low to high, with last and previous close as markers and high and low
        // repeated as labelled positions.
        optionBand.setValues(low, high, last, close, high, highLabel, low,  lowLabel,false, bandLabel);

        // Open interest and option volume are shown as text only and are not plotted.
        String openStr = r.openInterest();
        if (StringUtils.isNotEmpty(openStr)) {
            optionOpenInterestText.setText(openStr);
        }

        String volStr = r.optionVolume();
        if (StringUtils.isNotEmpty(volStr)) {
            optionVolumeText.setText(volStr);
        }
    }

    @Override
    public String loggerName() {
        return "MarketOptDataFragment";
    }
}

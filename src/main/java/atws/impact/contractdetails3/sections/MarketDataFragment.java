/*
 * Fills a market-data panel from a Record: plain price texts, three HighLowTodayBand graphs and a
 * day-range row, with a tap area that opens DividendsActivity. onViewCreatedGuarded binds every
 * view, and updateMarketData then writes to them without null checks, so it must run only after
 * binding. A field whose string is empty leaves the previous text on screen. Where such a value
 * also feeds a band, Double.MAX_VALUE is passed in its place. The primary band plots low, high,
 * last and previous close. The secondary band plots the secondary range against implied
 * volatility. The third band compares open interest with twice the average volume.
 */
package atws.impact.contractdetails3.sections;

import common.StringUtils;

import app.contract.SecurityType;

import resources.ResourceStrings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import atws.app.R;
import atws.impact.contractdetails3.components.HighLowTodayBand;
import atws.impact.dividends.DividendsActivity;
import atws.shared.util.BaseUIUtil;

import control.FeatureFlags;
import control.Record;

import contractdetails.ContractDetailsData;

import org.json.JSONException;

import utils.NumberUtils;

import columns.ActionBarConfig;
import columns.ColumnIds;

public class MarketDataFragment extends BaseMarketDataFragment {
    public TextView lastText;
    public TextView previousCloseText;
    public TextView secondaryHighText;
    public TextView secondaryLowText;
    public TextView impliedVolText;
    public TextView bidText;
    public TextView askText;
    public TextView volumeText;
    public TextView openText;
    public TextView closeText;
    public TextView dayRangeText;
    public HighLowTodayBand primaryBand;
    public HighLowTodayBand secondaryBand;
    public HighLowTodayBand impliedVolBand;
    public Group priceChangeGroup;
    public Group dayRangeGroup;
    public View detailsTapArea;

    /**
     * Sixteen columns of market data that this panel reads from the Record, returned by
     * getMarketDataColumns.
     */
    public static final ActionBarConfig columns = new ActionBarConfig(
        ColumnIds.LAST_PRICE,
        ColumnIds.PREVIOUS_CLOSE,
        ColumnIds.LOW_PRICE,
        ColumnIds.HIGH_PRICE,
        ColumnIds.BID_PRICE,
        ColumnIds.ASK_PRICE,
        ColumnIds.IMPLIED_VOLATILITY,
        ColumnIds.OPEN_INTEREST,
        ColumnIds.SECONDARY_LOW,
        ColumnIds.SECONDARY_HIGH,
        ColumnIds.AVERAGE_VOLUME,
        ColumnIds.VOLUME,
        ColumnIds.OPEN_PRICE,
        ColumnIds.CLOSE_PRICE,
        ColumnIds.DAY_HIGH,
        ColumnIds.DAY_LOW
    );

    /**
     * Both band captions are resolved once, when the class loads.
     */
    public static final String bandLabelPrimary = ResourceStrings.getString(R.string.IMPACT_SELL_ORDERS);
    public static final String bandLabelSecondary = ResourceStrings.getString(R.string.IMPACT_PROFIT);

    @Override
    public int getLayoutResId() {
        return R.layout.impact_contractdetails3_market_data_fragment;
    }
    public ActionBarConfig getMarketDataColumns() {
        return columns;
    }

    @Override
    public boolean isMarketDataHidden() {
        return getCurrency() == SecurityType.FUND;
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);

        // Every id below must exist in this layout, because updateMarketData dereferences the
        // fields directly.
        lastText = view.findViewById(R.id.last_text);
        previousCloseText = view.findViewById(R.id.previous_close_text);
        secondaryHighText = view.findViewById(R.id.secondary_high_text);
        secondaryLowText = view.findViewById(R.id.secondary_low_text);
        impliedVolText = view.findViewById(R.id.implied_vol_value_text);
        bidText = view.findViewById(R.id.bid_text);
        askText = view.findViewById(R.id.ask_text);
        volumeText = view.findViewById(R.id.volume_text);
        openText = view.findViewById(R.id.open_text);
        closeText = view.findViewById(R.id.close_text);
        dayRangeGroup = view.findViewById(R.id.day_range_group);
        dayRangeText = view.findViewById(R.id.day_range_value_text);
        priceChangeGroup = view.findViewById(R.id.price_change_group);
        detailsTapArea = view.findViewById(R.id.dividends_tap_area);

        // Passes both the root view, which supplies the Intent's context, and the tapped view.
        detailsTapArea.setOnClickListener(v -> {
            openDividends(view, v);
        });

        primaryBand = view.findViewById(R.id.high_low_band_primary);
        secondaryBand = view.findViewById(R.id.high_low_band_secondary);
        impliedVolBand = view.findViewById(R.id.implied_vol_band_today);
    }

    @Override
    public void updateMarketData(Record r) {
        // Bid and ask are only written when present, so an empty update keeps the last shown
        // value.
        String bidStr = r.bidPrice();
        if (StringUtils.isNotEmpty(bidStr)) {
            bidText.setText(bidStr);
        }
        String askStr = r.askPrice();
        if (StringUtils.isNotEmpty(askStr)) {
            askText.setText(askStr);
        }

        // Previous close and last default to Double.MAX_VALUE when absent. Otherwise they take
        // parsePrice of the displayed string.
        double close = Double.MAX_VALUE;
        String closeStr = r.previousClose();
        if (StringUtils.isNotEmpty(closeStr)) {
            previousCloseText.setText(closeStr);
            close = parsePrice(closeStr);
        }

        double last = Double.MAX_VALUE;
        String lastStr = r.lastPrice();
        if (StringUtils.isNotEmpty(lastStr)) {
            lastText.setText(lastStr);
            last = parsePrice(lastStr);
        }

        String lowStr = r.lowPrice();
        String highStr = r.highPrice();

        // Low and high are parsed even when empty. Each label is null when its string is empty, so
        // the band gets a value but no caption for that end.
        double low = parsePrice(lowStr);
        double high = parsePrice(highStr);
        String highLabel = StringUtils.isNotEmpty(highStr) ? ResourceStrings.format(R.string.IMPACT_HI_LABEL, highStr) : null;
        String lowLabel = StringUtils.isNotEmpty(lowStr) ? ResourceStrings.format(R.string.IMPACT_LOW_LABEL, lowStr) : null;

        // High and low are passed twice: once as the range and once as the labelled marker
        // positions.
        primaryBand.setValues(low, high, last, close, high, highLabel, low,  lowLabel,false, bandLabelPrimary);

        // Implied volatility takes the marker slot in the secondary band that last price takes in
        // the primary band.
        double impliedVol = parsePrice(r.impliedVolatility());

        double low2 = Double.MAX_VALUE;
        String low2Str = r.secondaryLow();
        if (StringUtils.isNotEmpty(low2Str)) {
            secondaryLowText.setText(low2Str);
            low2 = parsePrice(low2Str);
        }

        double high2 = Double.MAX_VALUE;
        String high2Str = r.secondaryHigh();
        if (StringUtils.isNotEmpty(high2Str)) {
            secondaryHighText.setText(high2Str);
            high2 = parsePrice(high2Str);
        }

        // The secondary band gets no end labels and no extra markers, only its range, implied
        // volatility and previous close.
        secondaryBand.setValues(low2, high2, impliedVol, close,  Double.MAX_VALUE,  null, Double.MAX_VALUE,  null,false, bandLabelSecondary);

        // The local impliedVolText actually holds the open-interest string and hides the field of
        // the same name. Open interest becomes bottom, and twice the average volume becomes top.
        Double bottom = null;
        Double top = null;
        String impliedVolLabel = "";
        String impliedVolText =  r.openInterest();
        if (StringUtils.isNotEmpty(impliedVolText)) {
            impliedVolLabel = ResourceStrings.format(R.string.IMPACT_OI_LABEL, impliedVolText);
            bottom = NumberUtils.parseQuantity(impliedVolText);
        }
        String volStr = r.averageVolume();
        if (StringUtils.isNotEmpty(volStr)) {
            Double vol = NumberUtils.parseQuantity(volStr);
            if (vol != null) {
                top = vol * 2.0;
            }
        }

        // The band is drawn only when both quantities parsed. Example: open interest 1,500 and
        // average volume 1,000 give top 2,000, so the maximum is 2,000 and the text shows top
        // formatted by makeDoubleAsThousands. With open interest 3,000 the maximum is 3,000 and
        // the raw open-interest string is shown.
        if (bottom != null && top != null) {
            // the band's upper bound is the larger of the two values
            double maxValue;
            if (bottom < top) {
                maxValue = top;
                impliedVolText = NumberUtils.makeDoubleAsThousands(top, null);
            } else {
                maxValue = bottom;
            }
            // The qualified name here refers to the TextView field, not the local string.
            this.impliedVolText.setText(impliedVolText);
            // The band runs from 0 to maxValue with its marker at the open-interest value. The
            // true flag is set only for this band.
            impliedVolBand.setValues(
                0.0,
                maxValue,
                    0.0,
                bottom,
                Double.MAX_VALUE,
                null,
                Double.MAX_VALUE,
                null,
                true,
                    impliedVolLabel
            );
        }

        String volumeStr = r.volume();
        if (StringUtils.isNotEmpty(volumeStr)) {
            this.volumeText.setText(volumeStr);
        }

        String openStr = r.openPrice();
        if (StringUtils.isNotEmpty(openStr)) {
            openText.setText(openStr);
        }

        String closePriceStr = r.closePrice();
        if (StringUtils.isNotEmpty(closePriceStr)) {
            closeText.setText(closePriceStr);
        }

        String dayHighStr = r.dayHigh();
        String dayLowStr = r.dayLow();

        // The day range shows only for stock-only security types with both ends present, as "low /
        // high". Price change then follows the feature flag. In every other case both groups are
        // hidden.
        if (SecurityType.isStockOnly(getCurrency()) && StringUtils.isNotEmpty(dayHighStr) && StringUtils.isNotEmpty(dayLowStr)) {
            StringBuilder dayRangeStr = new StringBuilder();
            dayRangeStr.append(dayLowStr).append(" / ").append(dayHighStr);

            dayRangeText.setText(dayRangeStr.toString());
            dayRangeGroup.setVisibility(View.VISIBLE);
            BaseUIUtil.setVisibleOrGone(priceChangeGroup, FeatureFlags.priceChangeEnabled());
        }else {
            priceChangeGroup.setVisibility(View.GONE);
            dayRangeGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the fragment's conidExchange and ContractDetailsData arguments on to
     * DividendsActivity under the same keys. requireArguments throws when the fragment has no
     * arguments. With no activity attached, nothing starts.
     */
    public final void openDividends(View view, View v) {
        String conidExchange = requireArguments().getString("atws.activity.conidExchange");
        ContractDetailsData data = requireArguments().getParcelable("atws.contractdetails.data");

        Intent intent = new Intent(view.getContext(), DividendsActivity.class)
            .putExtra("atws.activity.conidExchange", conidExchange)
            .putExtra("atws.contractdetails.data", data);

        Activity activity = getActivity();
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    @Override
    public String loggerName() {
        return "MarketDataFragment";
    }

}

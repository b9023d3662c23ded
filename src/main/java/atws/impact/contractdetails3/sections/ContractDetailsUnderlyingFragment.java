/*
 * Shows a compact header for an underlying instrument: company logo, last price and two change
 * texts, all filled from a Record. Records arrive through onRecordSelected, which stores the
 * record in the UnderlyingSubscription and, once the view exists, pushes it into the
 * LogoPriceHolder. The subscription is requested in createViewGuarded before the superclass builds
 * the view, and the holder is built in onViewCreatedGuarded, so records that arrive before that
 * are only stored. When the subscription is bound again, it replays its stored record to a
 * ContractDetailsView. Tapping the root view asks the subscription to open full contract details
 * for that record.
 */
package atws.impact.contractdetails3.sections;

import app.attrs.SubscriptionManager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import atws.app.R;

import app.contract.ContractDetailsOpener;

import atws.activity.base.ActivityCallbacks;
import atws.activity.contractdetails.BaseTopPanelHolder;
import atws.shared.activity.base.ActionHelper;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.logos.CompanyLogoManager;
import atws.shared.util.BaseUIUtil;

import contractdetails.ContractDetailsView;

import control.Record;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

import columns.ActionBarConfig;
import columns.ColumnIds;

public class ContractDetailsUnderlyingFragment extends BaseMarketDataFragment<ContractDetailsUnderlyingFragment.UnderlyingSubscription> {
    /**
     * Null until onViewCreatedGuarded runs, so onRecordSelected checks it before use.
     */
    public LogoPriceHolder header;
    // the company logo is requested only once per fragment
    public final AtomicBoolean logoRequested = new AtomicBoolean(false);

    public static final ActionBarConfig columns = new ActionBarConfig(
        ColumnIds.SYMBOL,
        ColumnIds.LAST_VALUE,
        ColumnIds.HIGH_PRICE,
        ColumnIds.PRICE_CHANGE,
        ColumnIds.PRICE_CHANGE_PERCENT,
        ColumnIds.LOGO
    );

    public ActionBarConfig getColumns() {
        return columns;
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);

        // The holder finds its child views by id inside this root, so any id missing from the
        // layout leaves that holder field null.
        header = new LogoPriceHolder((ViewGroup) view);

        // The whole root view acts as the tap target for opening contract details.
        view.setOnClickListener(v -> openContractDetails(v));
    }

    @Override
    public String loggerName() {
        return "ContractDetailsUnderlyingFragment";
    }

    @Override
    public UnderlyingSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... params) {
        return new UnderlyingSubscription(key);
    }

    @Override
    public boolean isMarketDataHidden() {
        return false;
    }

    @Override
    public void updateMarketData(Record record) {

    }

    @Override
    public void onRecordSelected(Record record) {
        // The record goes to the subscription first so that bind can replay it later, even when
        // the header does not exist yet.
        UnderlyingSubscription subscription = getSubscription4();
        if (subscription != null) {
            subscription.setRecord(record);
        }

        if (header != null) {
            header.updateFromRecord(record);
        }
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getOrCreateSubscription2();
        return super.createViewGuarded(inflater, container, savedInstanceState);
    }

    private void openContractDetails(View v) {
        // With no subscription the tap only logs an error and nothing opens.
        UnderlyingSubscription subscription = getSubscription4();
        if (subscription != null) {
            subscription.openMoreDetails();
        }else {
            getLogger().err(".onViewCreatedGuarded can't open contract details due subscription is null");
        }
    }

    /**
     * Holds the header's views and fills them from a Record. As an inner class it reads the
     * fragment's logoRequested flag and logger.
     */
    public class LogoPriceHolder extends BaseTopPanelHolder {
        public final ViewGroup parentView;
        public ImageView logoView;
        public TextView lastPriceText;
        public TextView percentChangeText;
        public TextView priceChangeText;


        public LogoPriceHolder(ViewGroup parent) {
            super(parent.getContext());
            parentView = parent;
            logoView = parentView.findViewById(R.id.logo_view);
            lastPriceText = parentView.findViewById(R.id.last_price);
            percentChangeText = parentView.findViewById(R.id.percent_change_text);
            priceChangeText = parentView.findViewById(R.id.price_change_text);
        }

        /**
         * A null bitmap hides the logo view (gone). A non-null one is scaled to the view before it
         * is shown. The layout is requested again because the change in visibility alters the
         * header's size.
         */
        public final void setLogo(final Bitmap bm) {
            if (bm != null && logoView != null) {
                logoView.setImageBitmap(BaseUIUtil.scaleLogo(bm, logoView));
            }
            BaseUIUtil.setVisibleOrGone(logoView, bm != null);
            parentView.requestLayout();
        }

        /**
         * Three conditions must all hold: a logo view exists, the record has a logo id and the
         * flag is not yet set. getAndSet flips the flag in the same step it is tested, so only the
         * first qualifying call sends a request. A record with no logo id does not use up the
         * flag. The callback passes the result to setLogo.
         */
        public final void requestLogo(Record r) {
            if (logoView != null
                && r.companyLogoId() != null && !logoRequested.getAndSet(true)) {
                CompanyLogoManager.getInstance()
                    .requestLogoWithSize(r,
                        CompanyLogoManager.CompanyLogoType.MARK_SMALL,
                        logoView.hashCode(),
                        logo -> setLogo(logo));
            }
        }

        /** The record's price change, coloured by its sign. */
        public void setPriceChange(TextView view, Record record) {
            String change = record.change();
            setTextIfChanged(view, BaseUIUtil.wrapBidi(change));
            view.setTextColor(pickColor(false, false, change));
        }

        public void updateFromRecord(Record record) {
            // The logo is requested on every update, but after the first request this does
            // nothing. A missing price-change view is logged instead of written to.
            requestLogo(record);
            setTextIfChanged(lastPriceText, record.lastPrice());

            setTextIfChanged(percentChangeText, BaseUIUtil.wrapBidi(record.highPrice()));
            if (priceChangeText != null) {
                setPriceChange(priceChangeText, record);
            } else {
                ContractDetailsUnderlyingFragment.this.getLogger().err(".updateFromRecordUi can't update price change. Text field was not initialized");
            }
        }
    }

    /**
     * Keeps the most recent record for the fragment and registers itself with SubscriptionManager
     * when it is constructed. subscribe and unsubscribe are empty, so records come only from the
     * fragment through setRecord.
     */
    public static class UnderlyingSubscription extends ActionHelper {
        public Record record;

        public UnderlyingSubscription(BaseSubscription.SubscriptionKey key) {
            super(key);
            SubscriptionManager.addSubscription(this);
        }

        @Override
        public void unsubscribe() {}

        @Override
        public void subscribe() {}

        @Override
        public void bind(ActivityCallbacks callbacks) {
            // After the base binding, a stored record is replayed to a ContractDetailsView, so a
            // newly bound view gets data without waiting for the next record.
            super.bind(callbacks);
            if (record != null) {
                if (callbacks instanceof ContractDetailsView) {
                    ((ContractDetailsView) callbacks).onRecordSelected(record);
                }
            }
        }

        public void openMoreDetails() {
            // Returns silently when there is no FragmentActivity (a null activity also fails
            // instanceof) or no record yet. The record is read into a local once.
            Activity activity = getActivity();
            if (!(activity instanceof FragmentActivity)) {
                return;
            }
            Record r = record;
            if (r == null) {
                return;
            }

            // Details are opened by the stored record's conidExchange and security type.
            ContractDetailsOpener opener = new ContractDetailsOpener();
            opener.open(new DialogOptions(), (FragmentActivity) activity, r.conidExchange(), r.secType());
        }

        public void setRecord(Record record) {
            this.record = record;
        }
    }

}

/*
 * Subscribes one shared listener to every leg of a combined record and pushes market data to a
 * bound fragment. subscribe and unsubscribe walk the legs; the registry subscription is refreshed
 * only for legs where adding or removing the listener returned true. bind stores the fragment and
 * paints the parent record at once. unbind clears it, so updates that arrive later are dropped.
 */
package contractdetails;

import atws.activity.base.ActivityCallbacks;
import atws.impact.contractdetails3.sections.BaseMarketDataFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.ActionHelper;
import atws.shared.app.BaseTwsPlatform;

import control.RecordListener;
import control.Record;
import control.ControlRegistry;

import java.util.List;

import columns.ActionBarConfig;
import columns.ColumnIds;

public class ContractDetailsLegsSubscription extends ActionHelper {

    public final Record record;
    public BaseMarketDataFragment marketDataFragment;

    /**
     * One listener instance serves all legs, so unsubscribe can remove exactly what subscribe
     * added.
     */
    public final RecordListener recordListener = new RecordListener() {

        private void refreshMarketData(){
            if(marketDataFragment != null) {
                // Whichever leg fired, the fragment is given the parent record, not the updated
                // leg.
                marketDataFragment.updateMarketData(record);
            }
        }

        @Override
        public void onRecordUpdate(Record rec) {
            // Leg updates may arrive off the UI thread, so the refresh is posted to the UI thread.
            BaseTwsPlatform.runOnUiThread(this::refreshMarketData);
        }

        @Override
        public ActionBarConfig getMktDataFlags() {
            return new ActionBarConfig(ColumnIds.BID, ColumnIds.ASK, ColumnIds.POSITION,
                    ColumnIds.LAST_SIZE, ColumnIds.LAST, ColumnIds.SYMBOL);
        }
    };


    public ContractDetailsLegsSubscription(Record record, BaseSubscription.SubscriptionKey key) {
        super(key);
        this.record = record;
    }

    @Override
    public String loggerName() {
        return "ContractDetailsLegsSubscription";
    }

    @Override
    public void subscribe(){
        for (Record legRecord : (List<Record>) record.getLegs()) {
            if (legRecord.addListener(recordListener, true)) {
                ControlRegistry.getInstance().updateRecordSubscription(legRecord);
            }
        }
    }

    @Override
    public void unsubscribe(){
        for (Record legRecord : (List<Record>) record.getLegs()) {
            if (legRecord.removeListener(recordListener, true)) {
                ControlRegistry.getInstance().updateRecordSubscription(legRecord);
            }
        }
    }

    @Override
    public void unbind(ActivityCallbacks containerFragment) {
        // Cleared before super.unbind, so a refresh still queued on the UI thread finds null and
        // skips the update.
        marketDataFragment = null;
        super.unbind(containerFragment);
    }

    @Override
    public void bind(ActivityCallbacks containerFragment) {
        super.bind(containerFragment);
        marketDataFragment = (BaseMarketDataFragment)containerFragment;
        marketDataFragment.updateMarketData(record);
    }
}

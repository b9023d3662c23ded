/*
 * Drives the Impact contract details page and registers itself with `SubscriptionManager` on
 * construction. It ties a stored record to the page lifecycle. `onResume` binds the record to the
 * fragment's secondary data provider, or, when no activity callbacks exist yet, sets
 * `permissionsPending` so that `onFragmentAttached` binds it later. `onPause` unsubscribes the
 * record callback. `refresh` asks the host activity for options permissions and passes three state
 * objects whose `showImpl` opens the matching bottom sheet. The class also answers the button
 * panel's listener questions: it is never expandable or selectable.
 */
package impact.contractdetails;

import app.attrs.SubscriptionManager;

import app.details.views.ContractSectionListener;
import app.details.views.FragmentDialogs;

import app.navigation.Refreshable;

import records.RecordCallback;
import control.RecordListener;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import atws.activity.base.ActivityCallbacks;
import atws.activity.contractdetails2.ContractDetailsSubscription3;
import atws.impact.contractdetails3.ContractDetailsFragment;
import atws.impact.promo.ImpactPromoWebAppType;
import atws.shared.activity.base.ActionHelper;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.ChartCallbacks;
import atws.shared.activity.base.ChartState;
import atws.shared.chart.ChartView;

import control.Record;
import control.ControlRegistry;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Contract details subscription with Impact specific functionality.
 */
public class ImpactContractDetailsSubscription extends ContractDetailsSubscription3 implements Refreshable, ContractSectionListener {

    /**
     * Set only by `bindRecord`; `onResume` and `onPause` act only when it is non-null.
     */
    public Record record;
    // own callback instance that watches the bound record
    public final RecordCallback recordSubscription = new RecordCallback();

    /**
     * Set when the record could not be bound on resume because no activity callbacks were available;
     * the binding is then done once a fragment is attached.
     */
    public final AtomicBoolean permissionsPending = new AtomicBoolean(false);

    public ImpactContractDetailsSubscription(BaseSubscription.SubscriptionKey key, Record record) {
        super(key, record);
        // Registration happens at construction, before any lifecycle call.
        SubscriptionManager.addSubscription(this);
    }

    /**
     * Requests options permissions from the host activity.
     */
    @Override
    public void refresh() {
        try {
            // Any null callbacks or host along this chain ends in the catch below, which logs
            // instead of showing a sheet.
            AppCompatActivity activity = (AppCompatActivity) getActivityCallbacks().getHostActivity();
            if (activity != null) {
                // Of the three callbacks, the first two show the permission sheet for request and
                // pending states, and the third shows the promo fallback sheet.
                FragmentDialogs.Companion.requestOptionsPermissions(activity, new FragmentDialogs.PermissionRequestCallbacks(
                        new OptionPermissionsState(ImpactPromoWebAppType.OPTIONS_REQUEST)::showState,
                        new OptionPermissionsState(ImpactPromoWebAppType.OPTIONS_PENDING)::showState,
                        new PromoFallbackState()::showState));
            }
        } catch (NullPointerException npe) {
            getLogger().err("ContractDetailsSubscription3.requestOptionsPermissionsWithAccountSelectionIfNeeded can not get UI fragment");
        }
    }

    @Override
    public void onResume() {
        if (record != null) {
            ActivityCallbacks activityCallbacks = getActivityCallbacks();
            if (activityCallbacks != null) {
                Fragment fragment = activityCallbacks.getHostFragment();
                if (fragment instanceof ContractDetailsFragment) {
                    // With `queue` false the callback is always notified directly, with no market
                    // data queueing.
                    bindRecord(record, ((ContractDetailsFragment)fragment).getSecondaryDataProvider(), false);
                }
            } else {
                // No callbacks yet: the binding is deferred until a fragment attaches.
                permissionsPending.set(true);
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        Record record = getRecord2();
        if (record != null && recordSubscription != null) {
            // Detaches this subscription's callback from the stored record; `onResume` subscribes
            // it again.
            record.unsubscribe(recordSubscription, true);
        }
        super.onPause();
    }

    @Override
    public void onFragmentAttached(ActivityCallbacks activityCallbacks) {
        Fragment fragment = activityCallbacks.getHostFragment();
        if (fragment instanceof ContractDetailsFragment) {
            final ContractDetailsFragment contractDetailsFragment = (ContractDetailsFragment) fragment;
            super.attachFragment(activityCallbacks, contractDetailsFragment.getPrimaryDataProvider());

            // `getAndSet` clears the flag, so a deferred binding happens at most once per pending
            // resume.
            if (permissionsPending.getAndSet(false)) {
                bindRecord(record, contractDetailsFragment.getSecondaryDataProvider(), false);
            }
        } else {
            // Other fragments take the base attach path, and any pending binding stays pending.
            super.onFragmentAttached(activityCallbacks);
        }
    }

    @Override
    public ChartState createChartState() {
        return new ChartCallbacks(this, false, ChartView.Mode.impactApp);
    }

    /**
     * The record is stored first so later lifecycle calls can use it, and the listener is set
     * before subscribing so the first notification reaches it. The record is queued for market
     * data only when `subscribe` returns true and `queue` was requested; otherwise the callback
     * gets the record at once.
     */
    public void bindRecord(Record record, RecordListener listener, boolean queue) {
        this.record = record;
        recordSubscription.setListener(listener);
        // queued for a market data update when subscribed and requested, otherwise the callback is notified directly
        if (this.record.subscribe(recordSubscription, true) && queue) {
            ControlRegistry.getInstance().queueMarketData(this.record);
        } else {
            recordSubscription.onRecordChanged(this.record);
        }
    }

    public Record getRecord2() {
        return record;
    }

    /** The page's activity: the trade panel shows its sheets there. */
    @Override
    public FragmentActivity getActivity() {
        // The cast assumes the base activity is a FragmentActivity; the panel uses its support
        // fragment manager for sheets.
        return (FragmentActivity) super.getActivity();
    }

    @Override
    public boolean isExpandable() {
        return false;
    }

    /** The page picks no contract: the trade panel's contract details button stays hidden. */
    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public String getSubscriptionName() {
        return "ContractDetailsSubscription3";
    }

    /**
     * Shows the options permission bottom sheet for the given type.
     */
    public class OptionPermissionsState extends ActionHelper.ActivityState {
        /**
         * Chooses which permission sheet variant `showImpl` shows.
         */
        public final ImpactPromoWebAppType permissionType;


        public OptionPermissionsState(ImpactPromoWebAppType permissionType) {
            this.permissionType = permissionType;
        }

        @Override
        public void showImpl(Activity activity) {
            // A FragmentActivity is required for its support fragment manager; any other activity
            // is only logged.
            if (activity instanceof FragmentActivity) {
                FragmentDialogs.showOptionsPermissionSheet(
                        ((FragmentActivity) activity).getSupportFragmentManager(), permissionType);
            } else {
                ImpactContractDetailsSubscription.this.getLogger().err("OptionPermissionsShowState.showImpl can't show bottom sheet activity is not instance of FragmentActivity. Activity: " + activity);
            }
        }
    }

    /**
     * Shows the promo fallback bottom sheet.
     */
    public class PromoFallbackState extends ActionHelper.ActivityState {
        public PromoFallbackState() {
        }

        @Override
        public void showImpl(Activity activity) {
            // Same rule as the permission state: only a FragmentActivity can show the sheet; any
            // other activity is logged.
            if (activity instanceof FragmentActivity) {
                FragmentDialogs.showPromoFallbackSheet(((FragmentActivity) activity).getSupportFragmentManager());
            } else {
                ImpactContractDetailsSubscription.this.getLogger().err("PromoFallbackState.showImpl can't show bottom sheet activity is not instance of FragmentActivity. Activity: " + activity);
            }
        }
    }
}

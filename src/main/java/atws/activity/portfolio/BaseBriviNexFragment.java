/*
 * Base class for a bottom-sheet fragment that lists a subscription's records in a RecyclerView and
 * turns taps and actions into navigation to other screens. onViewCreated sets up the recycler view
 * and then the list, which takes its records from the subscription that getSubscription finds or
 * creates, and keeps the empty view in step with how many records there are. A BaseFragmentLogic
 * made in onCreate passes resume, pause, state saving, stop and view teardown on to the
 * subscription, so onCreate has to run before any of those callbacks or getHostActivity.
 * openContractDetails, openTransactionsScreen and startSearchScreenForOrder all dismiss the sheet,
 * even when no activity is available.
 */
package atws.activity.portfolio;

import app.navigation.ServiceLocator;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import atws.activity.base.BaseActivity;
import atws.activity.base.BaseFragmentLogic;
import atws.shared.activity.base.ActivityResultHandler;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.logos.CompanyLogoManager;
import atws.shared.options.OptionsUtils;
import atws.shared.recurringinvestment.RecurringInvestmentManager;
import atws.shared.transactionhistory.TransactionHistoryIntentBuilder;
import atws.shared.transactionhistory.TransactionHistoryMode;
import atws.shared.transactionhistory.TransactionHistoryPageType;
import atws.shared.ui.MenuAdapter;
import atws.shared.ui.TwsBottomSheetDialogFragment;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.ColumnSpec;
import atws.shared.util.IntentUtils;

import control.ControlRegistry;
import control.Record;

import java.util.List;

import app.contract.Contract;

import contractdetails.ContractDetailsData;

import help.HelpLauncher;

import app.orders.ui.PageFilter;

import app.attrs.SubscriptionManager;

public abstract class BaseBriviNexFragment<T extends PortfolioBaseSubscription> extends TwsBottomSheetDialogFragment implements SectionStore {

    /**
     * Cached subscription. getSubscription fills it lazily, or setPresenter sets it directly.
     */
    public PortfolioBaseSubscription presenter;
    /**
     * Built from the runtime class name, so each subclass gets its own key. getSubscription looks
     * this key up in SubscriptionManager before it creates a new presenter.
     */
    public final BaseSubscription.SubscriptionKey subscriptionKey = new BaseSubscription.SubscriptionKey(getClass().getName());

    public RecyclerView recyclerView;
    public RecordAdapter adapter;
    public BaseFragmentLogic activityController;

    public View emptyView;

    public View rootView;
    public static final CompanyLogoManager.CompanyLogoType LOGO_TYPE = CompanyLogoManager.CompanyLogoType.MARK_SMALL;
    /** The recent trades' logos: the ones the sheet requests (LOGO_TYPE). */
    public static final CompanyLogoManager.CompanyLogoType RECENT_COMPANY_LOGO_TYPE = LOGO_TYPE;
    /**
     * Created lazily by getActivityStarter through the overridable createActivityCallback.
     */
    private ActivityResultHandler activityStarter;

    public abstract int getLayoutResId();

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot set to false, so the fragment returns the view itself.
        // rootView is kept for findViewById and the setup methods.
        rootView = inflater.inflate(getLayoutResId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: setUpList calls setAdapter on recyclerView, so setUpRecyclerView must
        // assign it first.
        setUpRecyclerView();
        setUpList();
    }

    @Override
    public Activity getHostActivity() {
        // Depends on activityController, which is assigned only in onCreate.
        return activityController.getSafeActivity();
    }

    @Override
    public Fragment getHostFragment() {
        return this;
    }

    @Override
    public View findViewById(int id) {
        // Before createContentView has set rootView, this logs an exception trace and returns null
        // instead of throwing.
        if (rootView != null) {
            return rootView.findViewById(id);
        } else {
            logger().error("Can not find view by id, m_rootView==null on " + this, new Exception("TRACE"));
            return null;
        }
    }

    @Override
    public BaseFragmentLogic getPageState() {
        return activityController;
    }

    @Override
    public String getLogTag() {
        return "BaseBriviNexFragment";
    }

    /**
     * getSubscription calls this only when SubscriptionManager has nothing registered under the
     * key.
     */
    public abstract PortfolioBaseSubscription createPresenter(BaseSubscription.SubscriptionKey key);

    /** The switch that starts this sheet's screens (a subclass handles its result its own way). */
    public ActivityResultHandler createActivityCallback() {
        return new ActivityResultHandler(this);
    }

    public ActivityResultHandler getActivityStarter() {
        // The handler is built on first use and reused on every call after that.
        if (activityStarter == null) {
            activityStarter = createActivityCallback();
        }
        return activityStarter;
    }

    /** The activity while the sheet is attached, else null. */
    public Activity getAttachedActivity() {
        // While the fragment is detached this returns null instead of whatever getActivity yields.
        return isAdded() ? getActivity() : null;
    }

    /** A row showed this record (the adapter tells the sheet it is bound to). */
    public void onRecordBound(Record record) {
    }

    @Override
    public PortfolioBaseSubscription getSubscription() {
        // Lookup order is the cached field, then SubscriptionManager under getSubscriptionKey,
        // then createPresenter. The result is cached, so later calls skip the lookup. The cast
        // assumes anything registered under this key is a PortfolioBaseSubscription.
        if (presenter == null) {
            presenter = (PortfolioBaseSubscription) SubscriptionManager.getSubscription(getSubscriptionKey());
            if (presenter == null) {
                presenter = createPresenter(getSubscriptionKey());
            }
        }
        return presenter;
    }

    public void setPresenter(PortfolioBaseSubscription presenter) {
        this.presenter = presenter;
    }

    public final void setUpList() {
        PortfolioBaseSubscription subscription = getSubscription();

        // With no subscription, no adapter or empty view is set up, so onRecordUpdated and
        // notifyListChanged skip their adapter calls.
        if (subscription == null) {
            return;
        }
        // The list from getRecords goes to the adapter as it is, and its size sets the first empty
        // state.
        List list = subscription.getRecords();
        adapter = createAdapter(list, requireContext(), subscription);
        recyclerView.setAdapter(adapter);

        // Every row tap goes through the final onRecordClicked, so a subclass cannot change what a
        // tap does except by overriding openContractDetails.
        adapter.setOnRecordClickListener((menuAdapter, record, view) -> onRecordClicked(menuAdapter, (Record) record, view));

        // emptyView is assigned only here, after the adapter and just before the first
        // updateEmptyState call.
        emptyView = rootView.findViewById(2131430960);
        updateEmptyState(list.size(), false);
    }

    public abstract RecordAdapter createAdapter(List data, Context context, PortfolioBaseSubscription subscription);

    public void setUpRecyclerView() {
        // setHasFixedSize tells RecyclerView that adapter changes do not resize it. With no item
        // animator, refreshed rows redraw in place without change animations.
        recyclerView = (RecyclerView) rootView.findViewById(2131430961);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
    }

    public final void onRecordClicked(MenuAdapter pAdapter, Record pRecord, View pView) {
        // The menu adapter and the tapped view are not used. Only the record decides where
        // navigation goes.
        openContractDetails(pRecord);
    }

    public void openContractDetails(Record record) {
        // Only the contract id, security type and underlying are copied from the record into the
        // contract given to the details screen.
        Contract contract = new Contract(record.getContractId());
        contract.setSecurityType(record.getSecurityType());
        contract.setUnderlying(record.getUnderlying());
        Activity activity = getActivity();
        if (activity != null) {
            // The target activity class comes from the page intent factory. The data travels under
            // the "atws.contractdetails.data" extra.
            Intent intent = new Intent(activity, ServiceLocator.getPageIntentFactory().getContractDetailsActivity());
            intent.putExtra("atws.contractdetails.data", new ContractDetailsData(contract));
            activity.startActivity(intent);
        } else {
            logger().warning(".openContractDetails failed. Activity is null");
        }
        // This runs even when the activity was null, so the sheet closes either way.
        dismiss();
    }

    public static void launchSearchScreen(char orderEnum, Context context) {
        // A null context does nothing and logs nothing.
        if (context != null) {
            context.startActivity(IntentUtils.createSearchIntent(context, orderEnum, null, false,  OptionsUtils.ComboWebAppStartupMode.MULTIPLE_SELECTION));
        }
    }

    public void openTransactionHistory(TransactionHistoryPageType type, BaseActivity baseActivity) {
        TransactionHistoryIntentBuilder launcher = new TransactionHistoryIntentBuilder(type);
        // The builder is reassigned after each setter. It opens history in order-management mode,
        // not standalone.
        launcher = launcher.setMode(TransactionHistoryMode.ORDER_MANAGEMENT);
        launcher = launcher.setStandalone(false);
        baseActivity.startActivity(launcher.build(baseActivity));
    }

    public void onRecurringClick() {
        // With no active recurring investments, the intro help page opens instead of history. On
        // that path the sheet is dismissed only if an activity exists. The other branch leaves
        // dismissal to openTransactionsScreen.
        if (RecurringInvestmentManager.getInstance().getActiveCount() == 0) {
            Activity activity = getHostActivity();
            if (activity != null) {
                HelpLauncher.open(activity, RecurringInvestmentManager.getIntroPage());
                dismiss();
            } else {
                logger().warning(".recurringClickProcessing Error occurred. Activity is null");
            }
        } else {
            openTransactionsScreen(TransactionHistoryPageType.RECURRING);
        }
    }

    public void updateEmptyState(int count, boolean animate) {
        // The empty view is visible exactly when count is 0. For example, 0 records shows it and 3
        // records hide it.
        BaseUIUtil.setVisible(emptyView, count == 0);
    }

    public void startSearchScreenForOrder(char orderType) {
        // The launch is wrapped in a ColumnSpec so it can run at once or be handed to
        // ActivityResultHandler.runWithContext.
        ColumnSpec searchSpec = context -> launchSearchScreen(orderType, (Context) context);
        // The sheet is dismissed first and the activity is read afterwards. A null activity only
        // logs a warning.
        dismiss();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // When the registry reports the account unavailable, the launch goes through
            // ActivityResultHandler.runWithContext instead of running directly.
            if (ControlRegistry.getInstance().isAccountUnavailable()) {
                ActivityResultHandler.runWithContext(activity, searchSpec);
            } else {
                searchSpec.run(activity);
            }
        } else {
            logger().warning(".startSearchScreenForOrder failed. Activity is null");
        }
    }

    public BaseSubscription.SubscriptionKey getSubscriptionKey() {
        return subscriptionKey;
    }

    public void openTransactionsScreen(TransactionHistoryPageType defaultPageType) {
        // The cast assumes the host is a BaseActivity. A null host still reaches the filter check,
        // then only logs.
        BaseActivity baseActivity = (BaseActivity) getActivity();
        PageFilter filter = baseActivity instanceof PageFilter ? (PageFilter) baseActivity : null;
        // The screen is opened here only when the hosting activity does not handle the page itself.
        boolean passFilter = filter == null || !filter.accepts(defaultPageType);
        if (passFilter) {
            if (baseActivity != null) {
                openTransactionHistory(defaultPageType, baseActivity);
            } else {
                logger().warning("Can't open transactions screen, activity is null");
            }
        }

        dismiss();
    }

    @Override
    public void onRecordUpdated(Record record) {
        if (adapter != null) {
            // Only the changed record is refreshed, not the whole list.
            adapter.refreshRecord(record);
        }
    }

    public void notifyListChanged() {
        PortfolioBaseSubscription presenter = getSubscription();
        // A missing subscription counts as zero records, which shows the empty view.
        updateEmptyState(presenter == null ? 0 : presenter.getRecords().size(), false);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onDialogResult(int requestCode, Dialog dialog, Bundle extras) {
        // Returns false, so no dialog result is handled at this level.
        return false;
    }

    // Lifecycle methods of Fragment
    // ----
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before the other lifecycle methods below, which all dereference
        // activityController.
        activityController = new BaseFragmentLogic(this, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The subscription is released when the view is destroyed, not when the fragment is.
        activityController.releaseSubscription();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing hides the controller silently, and onResume shows it again.
        activityController.hideSilently();
    }

    @Override
    public void onResume() {
        super.onResume();
        activityController.showSilently();
        // Recurring investment data is refreshed every time the sheet resumes. requireContext
        // throws if the fragment is not attached.
        RecurringInvestmentManager.getInstance().refresh(requireContext());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving instance state also pauses the subscription, as well as storing state.
        activityController.onPauseSubscription();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stop is passed on to the controller after the framework's own handling.
        activityController.onStop();
    }
    // ----
}

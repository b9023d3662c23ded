/*
 * Holds the state of one contract search across activity changes. Requests go out through
 * ContractSearchService, and the answers come back as ContractSelectCallback calls. The result
 * lists are stored in fields. The attached BaseQueryContractActivity receives them through state
 * objects that this class resets, chiefly m_typeGroupLoaded, whose onShow pushes the lists to the
 * screen. search() records the text, type and request key; onSearchResults uses the key to tell a
 * type-ahead answer from a traditional one. selectContract sets m_pending and runs a traditional
 * search, so that the next answer is matched back to the picked contract. The launch helpers
 * funnel into startSelectActivity, which sets m_started so that later activities are not bound.
 */
package atws.activity.selectcontract;

import appbase.AppBaseActivity;

import columns.ColumnIds;

import app.contract.ConidExchange;
import app.contract.ContractDetailsOpener;
import app.contract.ContractGroup;
import contractdata.ContractGroupParticipant;
import app.contract.MarketRule;
import contractdata.SearchFilter;
import app.contract.SecurityType;

import contractdetails.ContractDetailsData;
import contractsearch.ContractSearchService;
import contractsearch.ContractSelectCallback;
import contractsearch.ContractWindowLauncher;

import marketdata.RequestCallback;

import app.navigation.Refreshable;
import app.navigation.ServiceLocator;

import app.details.views.FragmentDialogs;

import resources.ResourceStrings;

import app.attrs.SubscriptionManager;

import common.StringUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import androidx.fragment.app.FragmentActivity;

import atws.activity.combo.OptionChainActivity;
import atws.activity.combo.webapp.WebAppComboActivity;
import atws.impact.promo.ImpactPromoWebAppType;
import atws.impact.search.RecentSearches;
import atws.shared.activity.base.ActionHelper;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.app.StartupManager;
import atws.shared.options.OptionsUtils;
import atws.shared.selectcontract.RedirectTarget;
import atws.shared.util.RequestCodes;

import contract.ContractMessage;
import contract.ContractSelector;

import control.AppType;
import control.ControlRegistry;
import control.OrderTypes;
import control.Record;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;


public class QueryContractSubscription extends ActionHelper implements ContractSelectCallback, Refreshable, capabilities.IOptionsUserCapabilitiesHelper
{
  /**
   * REGULAR until setComboStartupMode is called; that setter rejects null. The mode is passed to
   * every web app start built here.
   */
  public OptionsUtils.ComboWebAppStartupMode m_comboStartupMode = OptionsUtils.ComboWebAppStartupMode.REGULAR;
  public RequestCallback m_currentRecordCallback;
  public String m_searchText;
  public ContractMessage.SearchType m_searchType;
  public List m_typeAheadListV;
  public List m_traditionalListV;
  public List m_filteredListV;
  /**
   * Type-ahead results per m_typeAheadKey. A LinkedHashMap keeps the keys in the order they
   * arrived, and the map is cleared whenever a type-ahead without a key answers.
   */
  public final Map m_typeAheadResultsM;
  /**
   * Conids stored by setDefaultConIds when the key is null. Keyed conids go to m_conIdsByKeySM,
   * and both are cleared when a type-ahead without a key answers.
   */
  public int[] m_defaultConIds;
  public final Map m_conIdsByKeySM;
  public String m_typeAheadKey;
  public String m_searchExchange;
  /**
   * Set to 1 when traditional results are to be shown alongside the type-ahead ones, otherwise 0.
   * The rules for this are in onSearchResults.
   */
  public int m_resultsState;
  public List m_selectedResultsV;
  /**
   * True from selectContract until the next onSearchResults or onTypeGroupResult. While it is set,
   * the next answer is matched against m_conId and m_info.
   */
  public boolean m_pending;
  public boolean m_fromSearchSection;
  public ContractGroup m_conId;
  public app.contract.Contract m_info;
  public Boolean m_pendingFlag;
  public ContractSelector.QuickAddToWatchlist m_pendingAddToWatchlist;
  public ContractSelector.QuickAddToWatchlist m_addToWatchlistMode;
  public RedirectTarget m_tagetTarget;
  public String m_pendingSearchKey;
  /**
   * m_traditionalOfferedKey and m_typeAheadText track whether the latest traditional and
   * type-ahead searches were for the same text. The two request keys hold the keys returned by
   * startSearch until their answer arrives.
   */
  public String m_traditionalOfferedKey;
  public String m_typeAheadRequestKey;
  public String m_traditionalRequestKey;
  public String m_typeAheadText;
  public boolean m_clearTop;
  public boolean m_finishWhenDone;
  /**
   * Once true, onActivityAttached ignores new activities. It is set when a screen is launched, or
   * through setStarted.
   */
  public boolean m_started;
  public final ActionHelper.DeferredRunnable m_deferHandler;
  public final QueuedRunnable m_toastHandler;
  public final LoadingState m_loadingState;
  public final TypeGroupLoadedState m_typeGroupLoaded;
  public final TypeGroupLoadFailedState m_typeGroupLoadFailed;
  public final ActionHelper.ActivityState m_watchlistChanged;
  public final ContractRedirectState m_selectFirstContractRedirect;
  public final ContractsRedirectState m_selectFirstWebContractRedirect;
  public final IntentStartState m_startIntentDelayedAdapter;
  public final ActionHelper.MessageQueue m_messageQueue;
  public final ContractSearchService m_searchService;
  /**
   * Replays the last search() call with its original arguments; it stays null until the first
   * search.
   */
  public Runnable m_repeatSearch;

  public QueryContractSubscription(BaseSubscription.SubscriptionKey key)
  {
    super(key);
    m_typeAheadResultsM = new LinkedHashMap();
    m_addToWatchlistMode = ContractSelector.QuickAddToWatchlist.NONE;
    m_conIdsByKeySM = new HashMap();
    m_searchExchange = "";
    m_deferHandler = new ActionHelper.DeferredRunnable(true);
    m_toastHandler = new QueuedRunnable();
    m_loadingState = new LoadingState();
    m_typeGroupLoaded = new TypeGroupLoadedState();
    m_typeGroupLoadFailed = new TypeGroupLoadFailedState();
    // m_watchlistChanged holds the ContractSelectedHandler; onContractSelected resets it to route
    // the picked group to its screen.
    m_watchlistChanged = new ContractSelectedHandler(this);
    m_selectFirstContractRedirect = new ContractRedirectState();
    m_selectFirstWebContractRedirect = new ContractsRedirectState();
    m_startIntentDelayedAdapter = new IntentStartState();
    m_messageQueue = new ActionHelper.MessageQueue();
    // The search service is created last and given this object as its callback.
    m_searchService = new ContractSearchService(this);
  }

  @Override
  public void attachActivity(Activity baseActivity)
  {
    onActivityAttached((AppBaseActivity)baseActivity);
  }

  public void onActivityAttached(AppBaseActivity activity)
  {
    // Binds only while no screen has been launched, and only for query activities. Any other
    // activity skips the base attach.
    if (!m_started && ((activity instanceof BaseQueryContractActivity)))
    {
      super.attachActivity(activity);
    }
  }

  public QueryContractSubscription setPendingFlag(Boolean pendingFlag)
  {
    m_pendingFlag = pendingFlag;
    return this;
  }

  public Boolean getPendingFlag()
  {
    return m_pendingFlag;
  }

  @Override
  public String getLogName()
  {
    return "QueryContractSubscription";
  }

  @Override
  public void clearTasks()
  {
    // Clearing the current state is the only task clearing done here; callers such as search and
    // showSearchDialog rely on it.
    setState(null);
  }

  @Override
  public void cancelPending()
  {
    m_deferHandler.reset();
  }

  @Override
  public void onStopped()
  {
  }

  @Override
  public void detachStates()
  {
    setState(m_deferHandler);
    setState(m_loadingState);
  }

  /**
   * A bound state that runs onResultReady only on a query activity. On another activity it sets
   * result -1 and finishes that activity. isReady reports m_finished, which stays false only on
   * the query path.
   */
  public abstract class ActivityBoundState extends ActionHelper.BoundState
  {
    public boolean m_finished;

    public ActivityBoundState()
    {
      super(false);
    }

    @Override
    public void onBind()
    {
      Activity a = QueryContractSubscription.this.getActivity();
      if ((a instanceof BaseQueryContractActivity))
      {
        // Clears m_finishWhenDone before the result is handled, so finishIfNeeded will not finish
        // this activity afterwards.
        m_finished = false;
        QueryContractSubscription.this.m_finishWhenDone = false;
        onResultReady();
        QueryContractSubscription.this.setState(this);
      }
      else if (a != null)
      {
        m_finished = true;
        a.setResult(-1);
        a.finish();
      }
      else
      {
        m_finished = true;
      }
    }

    @Override
    public boolean isReady()
    {
      return m_finished;
    }

    public abstract void onResultReady();

    @Override
    public void onUnbind()
    {
    }
  }

  public class ContractRedirectState extends ActivityBoundState
  {
    public ContractDetailsData m_record;
    public RedirectTarget m_targetContractState;

    public ContractRedirectState()
    {
      super();
    }

    @Override
    public void onResultReady()
    {
      // Reached from onBind only after the activity has been checked to be a
      // BaseQueryContractActivity, so the cast holds on that path.
      AppBaseActivity ca = (AppBaseActivity)QueryContractSubscription.this.getActivity();
      if (ca != null)
      {
        ((BaseQueryContractActivity)ca).redirectContract(m_record, m_targetContractState);
      }
    }

    /**
     * Stores the record and target before onFinalContractSelected resets this state, so the
     * redirect sees the new values.
     */
    public final void setRecord(ContractDetailsData record, RedirectTarget state)
    {
      m_record = record;
      m_targetContractState = state;
    }
  }

  public class ContractsRedirectState extends ActivityBoundState
  {
    public ContractDetailsData[] m_record;
    public RedirectTarget m_targetContractState;

    public ContractsRedirectState()
    {
      super();
    }

    @Override
    public void onResultReady()
    {
      AppBaseActivity ca = (AppBaseActivity)QueryContractSubscription.this.getActivity();
      if ((ca instanceof BaseQueryContractActivity))
      {
        ((BaseQueryContractActivity)ca).redirectFirstContract(m_record, m_targetContractState);
      }
    }

    public final void setRecords(ContractDetailsData[] record, RedirectTarget state)
    {
      m_record = record;
      m_targetContractState = state;
    }
  }

  public class IntentStartState extends ActionHelper.ActivityState
  {
    public Intent m_startIntent;
    public boolean m_clearTopMy;

    public IntentStartState()
    {
      super();
    }

    @Override
    public void applyTo(Activity a)
    {
      deliverTo((AppBaseActivity)a);
    }

    public final void setData(Intent startIntent, boolean clearTop)
    {
      // While this state is already the current one, new data is ignored, so the intent being
      // delivered is not swapped.
      if (QueryContractSubscription.this.getState() == this)
      {
        return;
      }
      m_startIntent = startIntent;
      m_clearTopMy = clearTop;
      reset();
    }

    public void deliverTo(AppBaseActivity a)
    {
      // Passes the stored intent and clear-top flag to the activity's finishExit; any other
      // activity type gets nothing.
      if ((a instanceof BaseQueryContractActivity))
      {
        ((BaseQueryContractActivity)a).finishExit(m_startIntent, m_clearTopMy);
      }
    }
  }

  public interface ResultCallback
  {
    void onResult(boolean result);
  }

  public enum ScreenState
  {
    QUERY_RESULT,  RECENT_SEARCH,  UNSPECIFIED,  TYPE_AHEAD_SEARCH;
  }

  public class TypeGroupLoadFailedState extends ActionHelper.LoadState
  {
    public TypeGroupLoadFailedState()
    {
      super();
    }

    @Override
    public void onShow()
    {
      Activity activity = QueryContractSubscription.this.getActivity();
      // On a query activity the failure shows as a search type change. Otherwise it is logged and
      // this state is made current again.
      if ((activity instanceof BaseQueryContractActivity))
      {
        ((BaseQueryContractActivity)activity).onSearchTypeChanged(m_searchType);
      }
      else
      {
        if (activity != null)
        {
          QueryContractSubscription.this.getLogger().warning("TypeGroupLoadFailed is called form activity=" + activity + "[" + activity.getClass().getName() + "];", true);
        }
        else
        {
          QueryContractSubscription.this.getLogger().error("Activity is null for TypeGroupLoadFailed");
        }
        QueryContractSubscription.this.setState(this);
      }
    }

    @Override
    public void onLoading()
    {
    }

    @Override
    public void onStop()
    {
    }
  }

  public class LoadingState extends ActionHelper.LoadState
  {
    public LoadingState()
    {
      super();
    }

    private void setLoadingVisible(boolean state)
    {
      AppBaseActivity a = (AppBaseActivity)QueryContractSubscription.this.getActivity();
      if (a != null)
      {
        a.setTypeAheadLoadingVisible(state);
      }
    }

    @Override
    public void onLoading()
    {
    }

    @Override
    public void onStop()
    {
      setLoadingVisible(false);
    }

    @Override
    public void onShow()
    {
      setLoadingVisible(true);
    }

    public final void hideLoading()
    {
      setLoadingVisible(false);
    }

    @Override
    public boolean onStart()
    {
      // The loading indicator is hidden on the activity before the base start runs.
      QueryContractSubscription.this.runOnActivity(new Runnable()
      {
        public void run()
        {
          hideLoading();
        }
      });
      return super.onStart();
    }
  }

  public class PromoDismissState extends ActionHelper.ActivityState
  {
    public PromoDismissState()
    {
      super();
    }

    @Override
    public void applyTo(Activity a)
    {
      dismissPromo((AppBaseActivity)a);
    }

    public void dismissPromo(AppBaseActivity a)
    {
      FragmentDialogs.dismissImpactPromo(a.getSupportFragmentManager());
    }
  }

  public class QueuedRunnable extends ActionHelper.DeferredRunnable
  {
    public QueuedRunnable()
    {
      super(true);
    }

    /**
     * Enqueues the runnable and resets the queue in one step; resolveRecordThen uses this for its
     * timeout processor.
     */
    private void runAndClearQueue(Runnable r)
    {
      enqueue(r);
      reset();
    }
  }

  public class PromoShowState extends ActionHelper.ActivityState
  {
    public final ImpactPromoWebAppType m_webAppType;

    public PromoShowState(ImpactPromoWebAppType webAppType)
    {
      super();
      m_webAppType = webAppType;
    }

    @Override
    public void applyTo(Activity a)
    {
      showPromo((AppBaseActivity)a);
    }

    public void showPromo(AppBaseActivity a)
    {
      FragmentDialogs.showImpactPromo(a.getSupportFragmentManager(), m_webAppType);
    }
  }

  public class TypeGroupLoadedState extends ActionHelper.LoadState
  {
    public boolean m_firstLoading;
    public boolean m_shouldSkip;

    public TypeGroupLoadedState()
    {
      super();
    }

    @Override
    public void onLoading()
    {
    }

    @Override
    public void onStop()
    {
    }

    @Override
    public boolean shouldSkip()
    {
      // A one-shot skip: markPending arms it, and the next check returns true once and disarms it.
      // Example: search() arms it, so the first shouldSkip after that search is skipped.
      if (m_shouldSkip)
      {
        m_shouldSkip = false;
        return true;
      }
      return super.shouldSkip();
    }

    @Override
    public void onShow()
    {
      Activity a = QueryContractSubscription.this.getActivity();
      if ((a instanceof BaseQueryContractActivity))
      {
        BaseQueryContractActivity baseQueryContractActivity = (BaseQueryContractActivity)a;
        // All current lists, the text, the results state and the search type go to the screen in
        // one call.
        baseQueryContractActivity.showSearchResults(QueryContractSubscription.this.getTraditionalList(), QueryContractSubscription.this.getTypeAheadList(), QueryContractSubscription.this.getSearchText(), QueryContractSubscription.this.getResultsState(), m_searchType, QueryContractSubscription.this.getFiltered(), QueryContractSubscription.this.getTypeAheadResults());
        // The first show after a reset also clears the screen's results once. setLoadedFlag(true)
        // sets the flag in advance so that this clear is skipped.
        if (!m_firstLoading)
        {
          m_firstLoading = true;
          baseQueryContractActivity.clearResults();
        }
      }
      else
      {
        if (a != null)
        {
          QueryContractSubscription.this.getLogger().warning("TypeGroupLoaded is called form activity=" + a + "[" + a.getClass().getName() + "];", true);
        }
        else
        {
          QueryContractSubscription.this.getLogger().error("Activity is null for TypeGroupLoaded");
        }
        QueryContractSubscription.this.setState(this);
      }
    }

    @Override
    public void reset()
    {
      // A full reset re-arms the first-show clear in onShow.
      m_firstLoading = false;
      super.reset();
    }

    public void markPending()
    {
      m_shouldSkip = true;
    }

    public void setLoadedFlag(boolean flag)
    {
      m_firstLoading = flag;
      // Calls the base reset directly, so m_firstLoading keeps the value given instead of being
      // cleared by the override above.
      super.reset();
    }
  }

  public String getLastSearchText()
  {
    return m_pendingSearchKey;
  }

  public List getTraditionalList()
  {
    return m_traditionalListV;
  }

  public String getSearchText()
  {
    return m_searchText;
  }

  public int getResultsState()
  {
    return m_resultsState;
  }

  public List getTypeAheadList()
  {
    return m_typeAheadListV;
  }

  public Map getTypeAheadResults()
  {
    return m_typeAheadResultsM;
  }

  public List getFiltered()
  {
    return m_filteredListV;
  }

  /** The type-ahead's groups (null until a type-ahead answers). */
  public List getTypeGroup()
  {
    return m_typeAheadListV;
  }

  /** The groups are asked again: the last search repeated. */
  public void refreshTypeGroup()
  {
    repeatSearch();
  }

  /** Whether the type-ahead lists futures; nothing in the code sets it (null: the screen's default). */
  public Boolean showFuturesFlag()
  {
    return null;
  }

  /** The group types the type-ahead keeps; nothing in the code narrows them (the default given). */
  public int[] filterSettings(int[] defaultTypes)
  {
    return defaultTypes;
  }

  /** The options permission is asked as refresh asks it (the impact promo sheets). */
  @Override
  public void requestOptionsPermission()
  {
    refresh();
  }

  public void notifyTypesGroupsLoaded()
  {
    // Marks the groups as already loaded, so the resulting show does not clear the screen's
    // results.
    m_typeGroupLoaded.setLoadedFlag(true);
  }

  public void selectContractWithIntent(final Intent startIntent, ContractDetailsData record)
  {
    // The flag handed to startIntentDelayed is the record's order type support. If the record
    // answers within the timeout with supported order types, clearTop is true; on timeout it is
    // false.
    resolveRecordThen(record, new ResultCallback()
    {
      public void onResult(boolean clearTop)
      {
        startIntentDelayed(startIntent, clearTop);
      }
    });
  }

  public void openContractDetails(FragmentActivity activity, String conidEx, String symbol, Runnable onDone)
  {
    // Opens the contract details for conidEx with "Search" as the source; onDone is passed to the
    // opener.
    new ContractDetailsOpener().open(new ActionHelper.DetailsCallback(), activity, new app.contract.Contract.ContractDetailsLaunchBuilder(new ConidExchange(conidEx)).symbol(symbol).withSource("Search"), onDone);
  }

  @Override
  public void refresh()
  {
    // Without an attached activity nothing happens. Otherwise each promo callback resets its own
    // state: show request, show pending, or dismiss.
    AppBaseActivity a = (AppBaseActivity)getActivity();
    if (a != null)
    {
      final PromoShowState promoShowState = new PromoShowState(ImpactPromoWebAppType.OPTIONS_REQUEST);
      final PromoShowState pendingShowState = new PromoShowState(ImpactPromoWebAppType.OPTIONS_PENDING);
      final PromoDismissState dismissPromo = new PromoDismissState();
      FragmentDialogs.promoHelper.show(a, new FragmentDialogs.PromoCallbacks(
        new Runnable()
        {
          public void run()
          {
            promoShowState.reset();
          }
        },
        new Runnable()
        {
          public void run()
          {
            pendingShowState.reset();
          }
        },
        new Runnable()
        {
          public void run()
          {
            dismissPromo.reset();
          }
        }));
    }
  }

  public final void showSearchText(String text)
  {
    AppBaseActivity a = (AppBaseActivity)getActivity();
    if (a != null)
    {
      a.setSearchText(text);
    }
  }

  public final void resetSelectActivity()
  {
    Activity a = getActivity();
    if ((a instanceof ContractSelectActivity))
    {
      ((ContractSelectActivity)a).onRefreshRequest();
    }
  }

  public final void startIntentDelayed(Intent startIntent, boolean clearTop)
  {
    postStartIntent(startIntent, clearTop);
  }

  public final void handleRecord(final Handler dataHandler, final Runnable processor, Record record, final ResultCallback cb, Record rec)
  {
    // Acts only once the record carries order types. Until then, later record updates call this
    // again.
    String typeAheadValueV = rec.getOrderTypes();
    if (typeAheadValueV != null)
    {
      // Cancels the timeout and unsubscribes before reporting, so the callback fires once, through
      // this path or the timeout.
      dataHandler.removeCallbacks(processor);
      record.unsubscribe(m_currentRecordCallback);
      cb.onResult(OrderTypes.isSupported(typeAheadValueV));
    }
  }

  public void openContractInfo(final Context context, final int id, final utils.ResultCallback callback)
  {
    // Drops any deferred work before the contract window opens.
    cancelPending();
    final ContractWindowLauncher launcher = ContractWindowLauncher.INSTANCE;
    launcher.open(context, id, callback);
  }

  /** Asks the representative contract of the event contract underlying conid (ContractWindowLauncher); callback hears it. */
  public void requestEventRepresentative(Activity activity, int conid, utils.ResultCallback<ContractWindowLauncher.ContractEventResult> callback)
  {
    cancelPending();
    ContractWindowLauncher.INSTANCE.requestEventRepresentative(conid, callback);
  }

  /** The search screen shows again (false) or hides (true): the subscription is active while it shows. */
  public void setPaused(boolean paused)
  {
    setActive(!paused);
  }

  /** The contract select screen shows (true) or hides: as setPaused(!resumed). */
  public void setResumed(boolean resumed)
  {
    setPaused(!resumed);
  }

  /** Asks the records of the contracts (conidExs, ";" separated) for the fields; the first answer of a record that holds them runs the contract redirect again. */
  public void requestContractData(String contracts, int[] additionalFields)
  {
    for (String conidEx : contracts.split(";"))
    {
      final Record record = ControlRegistry.getInstance().getRecord(conidEx);
      // A one-element array lets the lambda refer to its own callback when it unsubscribes.
      final RequestCallback[] callback = new RequestCallback[1];
      callback[0] = new RequestCallback(rec -> {
        // The redirect is reset only when every requested field is present and the unsubscribe
        // succeeds. Example: with two fields asked, an update carrying one of them does nothing.
        if (java.util.Arrays.stream(additionalFields).allMatch(rec::hasValue) && record.unsubscribe(callback[0], false))
        {
          m_selectFirstContractRedirect.reset();
        }
      }, new ColumnIds(additionalFields));
      if (record.subscribe(callback[0]))
      {
        ControlRegistry.getInstance().requestRecordUpdate(record);
      }
    }
  }

  /** The picked result (conidEx of secType) opens: the search's pending dialogs close, then onDone runs on the screen. */
  public void showSearchDialog(Activity activity, String conidEx, String secType, Runnable onDone)
  {
    getLogger().log(".showSearchDialog " + conidEx + " " + secType, true);
    // The current state is cleared before onDone runs on the UI thread.
    clearTasks();
    activity.runOnUiThread(onDone);
  }

  /** The search holds results (of a traditional or a type-ahead search) that a screen coming back shows. */
  public boolean hasPendingResult()
  {
    // Either list being non-null counts; empty lists count as results.
    return m_traditionalListV != null || m_typeAheadListV != null;
  }

  public void deliverPendingResult(BaseQueryContractActivity activity)
  {
    notifyTypesGroupsLoaded();
  }

  /** Runs the last search again, as it was asked. */
  public void repeatSearch()
  {
    if (m_repeatSearch != null)
    {
      m_repeatSearch.run();
    }
  }

  public final void resolveRecordThen(ContractDetailsData cond, final ResultCallback callback)
  {
    // Finds the record for the contract and asks it for description, order types and security
    // type.
    final Record record = ControlRegistry.getInstance().findRecordByCode(cond.getRecordKey().getKey());
    ColumnIds ids = new ColumnIds(ColumnIds.CONTRACT_DESCRIPTION, ColumnIds.ORDER_TYPES, ColumnIds.SEC_TYPE);
    // Drops deferred work first, so nothing queued earlier runs between the request and its
    // answer.
    cancelPending();
    final Handler dataHandler = new Handler(Looper.getMainLooper());
    // The timeout processor unsubscribes whatever m_currentRecordCallback holds when it runs, and
    // reports false.
    final Runnable processor = new Runnable()
    {
      public void run()
      {
        dataHandler.removeCallbacks(this);
        record.unsubscribe(m_currentRecordCallback);
        callback.onResult(false);
      }
    };
    m_toastHandler.runAndClearQueue(processor);
    // Reports a negative result if the record does not deliver the value in time
    dataHandler.postDelayed(processor, 3000L);
    // The callback is stored in the field so that both the timeout and handleRecord unsubscribe
    // the same object.
    m_currentRecordCallback = new RequestCallback(rec -> handleRecord(dataHandler, processor, record, callback, rec), ids);
    // subscribe only tells whether the record asks new columns: they are asked here
    if (record.subscribe(m_currentRecordCallback))
    {
      ControlRegistry.getInstance().requestRecordUpdate(record);
    }
  }

  public final void startSelectActivity(Intent intent)
  {
    // m_started is set first, whether or not an activity is there to start the intent.
    m_started = true;
    if (m_clearTop)
    {
      // The flag is added only when m_clearTop is set; in that case the current activity is not
      // finished.
      intent.addFlags(67108864);
    }
    Activity a = getActivity();
    if (a != null)
    {
      if (!m_clearTop)
      {
        // Without clear-top, a screen that asked to finish when done is finished before the new
        // one starts.
        finishIfNeeded(a);
      }
      a.startActivityForResult(intent, RequestCodes.SELECT_CONTRACT);
    }
  }

  public final void postStartIntent(final Intent startIntent, final boolean clearTop)
  {
    Runnable runnable = new Runnable()
    {
      public void run()
      {
        postIntentResult(startIntent, clearTop);
      }
    };
    // The intent is handed to the delivery state only after StartupManager reports ready.
    StartupManager.getInstance().runWhenReady(runnable);
  }

  public void selectContract(ContractSelector.QuickAddToWatchlist addToWatchlistMode, ContractGroup cg, app.contract.Contract contract, BaseQueryContractActivity ca, String filter)
  {
    BaseQueryContractActivity baseQueryContractActivity = ca;
    // Stores the picked group and contract for onSearchResults to match. Example: symbol ABC with
    // conid 123 is searched again as "ABC:123", using a traditional search by name.
    m_conId = cg;
    m_info = contract;
    m_pending = true;
    // The screen's return-to-parent choice is kept and applied to the service in
    // applySelectedContract.
    m_fromSearchSection = baseQueryContractActivity.isReturnToParent();
    m_pendingAddToWatchlist = addToWatchlistMode;
    m_deferHandler.reset();
    m_searchService.searchByName(cg.getSymbol() + ":" + cg.getConid(), ContractMessage.SearchBy.NAME, null, ContractMessage.SearchType.TRADITIONAL, null, filter);
  }

  @Override
  public void onSearchTextChanged(final String text)
  {
    runOnActivity(new Runnable()
    {
      public void run()
      {
        showSearchText(text);
      }
    });
  }

  @Override
  public void onFinalContractSelected(ContractDetailsData cond)
  {
    ContractGroup cg = m_searchService.getContractGroup();
    if (cg != null)
    {
      app.contract.Contract contract = cond.getContract();
      String sType = contract.getSecType();
      // Combo and crypto contracts are not saved to recent searches. For the others, an empty
      // group symbol falls back to the contract's symbol.
      if ((!SecurityType.COMBO.codeMatches(sType)) && (!SecurityType.CRYPTO.codeMatches(sType)))
      {
        String symbol = cg.getSymbol();
        if (StringUtils.isEmpty(symbol))
        {
          symbol = contract.getSymbol();
        }
        saveToRecentSearch(cg, symbol);
      }
    }
    else
    {
      getLogger().error(".finalContractSelected can't save recent instrument");
    }
    // The target comes from the requestedSecId of the latest search results; record and target are
    // set before the reset.
    m_selectFirstContractRedirect.setRecord(cond, m_tagetTarget);
    m_selectFirstContractRedirect.reset();
  }

  @Override
  public void onContractsResolved(ContractDetailsData[] records)
  {
    // Records and target are stored before the reset, so the redirect sees this batch.
    m_selectFirstWebContractRedirect.setRecords(records, m_tagetTarget);
    m_selectFirstWebContractRedirect.reset();
  }

  @Override
  public void onContractSelected(ContractSelector.QuickAddToWatchlist addToWatchlistMode)
  {
    // The mode is stored before the handler is reset; the contract select screen it may open reads
    // m_addToWatchlistMode.
    m_addToWatchlistMode = addToWatchlistMode;
    m_watchlistChanged.reset();
  }

  public final void saveToRecentSearch(ContractGroup cg, String sym)
  {
    int conId = cg.getConid();
    String secType = cg.getSecType();
    // On the impact app type, crypto and restricted groups are never saved.
    if ((AppType.impact()) && ((StringUtils.equals(secType, SecurityType.CRYPTO.getKey())) || (cg.isRestricted()))) { return;
    }
    ConidExchange ce = new ConidExchange(m_searchService.getSearchKey());
    // The group's own conid and exchange are used when the search key is empty, or when the group
    // has a conid other than -1 and a security type.
    if ((ce.isEmpty()) || ((conId != -1) && (!StringUtils.isEmpty(secType))))
    {
      ce = new ConidExchange(conId, cg.getExchange());
    }
    else
    {
      // Otherwise the search key is kept, unless its conid equals the group's. Then the group's
      // conid is used, or nothing if that conid is -1. Example: group conid -1, no security type,
      // and a search key with conid -1 gives null, so nothing is saved.
      if (ce.getConid() == conId) {
        if (conId != -1) {
          ce = new ConidExchange(conId, cg.getExchange());
        } else {
          ce = null;
        }
      }
    }
    Activity a = getActivity();
    // A missing exchange entry, an empty symbol or no activity is logged instead of saved.
    if ((ce == null) || (!StringUtils.isNotEmpty(sym)) || (a == null)) {
      getLogger().error(String.format(".saveToRecentInstruments. Record to recent search was not added. ConidEx:%s, Symbol:%s, Activity:%s", new Object[] {Integer.valueOf(conId), sym, a }));
    } else {
      RecentSearches.INSTANCE.add(a, sym, ce, m_searchExchange);
    }
  }

  @Override
  public void onResetRequested()
  {
    runOnActivity(new Runnable()
    {
      public void run()
      {
        resetSelectActivity();
      }
    });
  }

  @Override
  public void onTypeGroupResult(String searchText, String text)
  {
    // A pending selection ends here as well: the text is shown and the loaded state reset.
    if (m_pending)
    {
      onSearchTextChanged(text);
      m_typeGroupLoaded.reset();
      m_pending = false;
    }
    // Answers for text other than the current search are ignored.
    if (searchText.equals(m_searchText))
    {
      if (this.m_searchType == ContractMessage.SearchType.TYPE_AHEAD)
      {
        // A type-ahead without a key empties all lists and sets state 0. A keyed one stores an
        // empty list under its key only.
        if (StringUtils.isEmpty(m_typeAheadKey))
        {
          m_typeAheadListV = new ArrayList();
          m_traditionalListV = null;
          m_filteredListV = null;
          m_typeAheadResultsM.clear();
          m_resultsState = 0;
        }
        else
        {
          m_typeAheadResultsM.put(m_typeAheadKey, new ArrayList());
        }
      }
      else
      {
        // A traditional answer stores empty type-ahead results and remembers the text in
        // m_pendingSearchKey, which getLastSearchText returns.
        m_typeAheadListV = new ArrayList();
        m_pendingSearchKey = searchText;
        m_traditionalListV = null;
        m_resultsState = 0;
      }
      m_typeGroupLoadFailed.reset();
    }
  }

  public void clearResults()
  {
    // Each outstanding request key is sent to the dispatcher and the state cleared. The keys
    // themselves stay set, and only the type-ahead list is dropped.
    if (m_traditionalRequestKey != null)
    {
      ControlRegistry.getInstance().sendDispatcherText(m_traditionalRequestKey);
      clearTasks();
    }
    if (m_typeAheadRequestKey != null)
    {
      ControlRegistry.getInstance().sendDispatcherText(m_typeAheadRequestKey);
      clearTasks();
    }
    m_typeAheadListV = null;
  }

  @Override
  public void onContractsReceived(List selectedResults, final ContractSelector.QuickAddToWatchlist addToWatchlistMode)
  {
    m_selectedResultsV = selectedResults;
    runOnActivity(new Runnable()
    {
      public void run()
      {
        notifyWatchlistChanged(addToWatchlistMode);
      }
    });
  }

  public void search(String text, ContractMessage.SearchBy by, String exchange, ContractMessage.SearchType searchType, String cont, String newTAS, String newTAK)
  {
    // The lambda captures the untrimmed text, so a replay trims it again the same way.
    m_repeatSearch = () -> search(text, by, exchange, searchType, cont, newTAS, newTAK);
    m_searchExchange = cont;
    m_searchText = text.trim();
    m_searchType = searchType;
    m_typeAheadKey = newTAK;
    clearTasks();
    // Arms the one-shot skip, so the first shouldSkip check after this search returns true.
    m_typeGroupLoaded.markPending();
    // A type-ahead search shows the loading indicator. A traditional one resets deferred work and
    // forgets the pending search key.
    if (ContractMessage.SearchType.TYPE_AHEAD == searchType)
    {
      m_loadingState.reset();
    }
    else
    {
      m_deferHandler.reset();
      m_pendingSearchKey = null;
    }
    if (searchType == ContractMessage.SearchType.TYPE_AHEAD)
    {
      if (m_typeAheadRequestKey != null)
      {
        ControlRegistry.getInstance().sendDispatcherText(m_typeAheadRequestKey);
      }
      m_typeAheadText = m_searchText;
      // A type-ahead for new text drops the offered traditional key. A traditional search for new
      // text drops the type-ahead text. Matching texts keep both, and onSearchResults reads that
      // as results to be shown together.
      if (StringUtils.notEquals(m_traditionalOfferedKey, m_typeAheadText))
      {
        m_traditionalOfferedKey = null;
        m_pendingSearchKey = null;
      }
    }
    else if (searchType == ContractMessage.SearchType.TRADITIONAL)
    {
      m_traditionalOfferedKey = m_searchText;
      if (StringUtils.notEquals(m_typeAheadText, m_traditionalOfferedKey))
      {
        m_typeAheadText = null;
      }
    }
    String searchKey = m_searchService.startSearch(m_searchText, by, exchange, searchType, cont, newTAS, newTAK);
    // Only type-ahead and traditional keys are stored; the key from any other search type is not
    // kept.
    switch (searchType)
    {
    case TYPE_AHEAD:
      this.m_typeAheadRequestKey = searchKey;
      break;
    case TRADITIONAL:
      this.m_traditionalRequestKey = searchKey;
      break;
    }
  }

  public final void applySelectedContract(app.contract.Contract contract, ContractGroup cg)
  {
    // The new contract takes the leg side and ratio of the contract picked in selectContract.
    contract.setLegParams(m_info.getLegSide(), m_info.getLegRatio());
    m_typeGroupLoaded.reset();
    m_searchService.setReturnToParent(m_fromSearchSection);
    m_searchService.resetSelection();
    m_searchService.selectContract(cg, contract, m_pendingAddToWatchlist);
  }

  @Override
  public void onSearchResults(String searchText, String key, List ccp, List filter, String requestedSecId)
  {
    boolean contractSelected = false;
    if (m_pending)
    {
      List<Pair> alternativeContracts = new ArrayList();
      // While a selection is pending, only groups with the picked conid and contracts with the
      // picked security type count. Spreads must also share its market rule.
      for (ContractGroupParticipant participant : (List<ContractGroupParticipant>)ccp)
      {
        if ((participant instanceof ContractGroup))
        {
          ContractGroup cg = (ContractGroup)participant;
          if (cg.getConid() == m_conId.getConid())
          {
            for (app.contract.Contract contract : (List<app.contract.Contract>)cg.getContracts())
            {
              if (contract.getSecType().equals(m_info.getSecType()))
              {
                SecurityType secType = SecurityType.fromCode(m_info.getSecType());
                if ((!secType.isSpread()) || (MarketRule.fromCode(m_info.getMarketRuleCode()).equals(MarketRule.fromCode(contract.getMarketRuleCode()))))
                {
                  // Matching expiries, both empty or equal, apply the contract at once, and every
                  // such match is applied. Example: the pick has expiry A and the results hold
                  // only B, so B is kept as an alternative.
                  if (((!StringUtils.isNotEmpty(m_info.getExpiry())) && (!StringUtils.isNotEmpty(contract.getExpiry()))) || (StringUtils.equals(m_info.getExpiry(), contract.getExpiry())))
                  {
                    applySelectedContract(contract, cg);
                    contractSelected = true;
                  }
                  else
                  {
                    alternativeContracts.add(new Pair(contract, cg));
                  }
                }
              }
            }
          }
        }
      }
      // With no exact match, the first alternative found is applied.
      if ((!contractSelected) && (!alternativeContracts.isEmpty()))
      {
        applySelectedContract((app.contract.Contract)((Pair)alternativeContracts.get(0)).first, (ContractGroup)((Pair)alternativeContracts.get(0)).second);
      }
      m_pending = false;
    }
    if (searchText.equals(m_searchText))
    {
      ContractMessage.SearchType st;
      // The answer key decides the type; a key matching neither request falls back to the current
      // search type.
      if (StringUtils.equals(key, m_typeAheadRequestKey))
      {
        st = ContractMessage.SearchType.TYPE_AHEAD;
      }
      else
      {
        if (StringUtils.equals(key, m_traditionalRequestKey)) {
          st = ContractMessage.SearchType.TRADITIONAL;
        } else {
          st = this.m_searchType;
        }
      }
      List<ContractGroupParticipant> participantsV = null;
      switch (st)
      {
      case TYPE_AHEAD:
        this.m_typeAheadRequestKey = null;
        if (StringUtils.isEmpty(this.m_typeAheadKey))
        {
          this.m_typeAheadListV = ccp;
          this.m_filteredListV = filterByAvailableTypes(filter);
          this.m_typeAheadResultsM.clear();
          // When the type-ahead and the offered traditional search were for the same text and the
          // traditional answer is in, both stay shown with state 1. Otherwise the traditional list
          // is dropped and the state set to 0.
          if ((StringUtils.equals(this.m_typeAheadText, this.m_traditionalOfferedKey)) && (this.m_traditionalRequestKey == null))
          {
            this.m_resultsState = 1;
            this.m_typeAheadText = null;
            this.m_traditionalOfferedKey = null;
          }
          else
          {
            this.m_traditionalListV = null;
            this.m_resultsState = 0;
          }
          this.m_typeGroupLoaded.markPending();
          this.m_defaultConIds = null;
          this.m_conIdsByKeySM.clear();
        }
        else
        {
          // A keyed type-ahead only adds its list under the key, leaving the other lists and the
          // conids untouched.
          this.m_typeAheadResultsM.put(this.m_typeAheadKey, ccp);
        }
        break;
      case TRADITIONAL:
        this.m_traditionalRequestKey = null;
        if (ccp != null)
        {
          for (ContractGroupParticipant bfp : (List<ContractGroupParticipant>)ccp)
          {
            // Header entries are dropped and the rest cast to ContractGroup. The list stays null
            // if nothing but headers arrived.
            if (!bfp.isHeader())
            {
              ContractGroup cg = (ContractGroup)bfp;
              if (participantsV == null)
              {
                participantsV = new ArrayList();
              }
              participantsV.add(cg);
            }
          }
        }
        this.m_traditionalListV = participantsV;
        // The state is 1 only if the last type-ahead left a non-empty filtered list.
        if ((this.m_filteredListV != null) && (!this.m_filteredListV.isEmpty()))
        {
          this.m_resultsState = 1;
        }
        else
        {
          this.m_resultsState = 0;
        }
        this.m_typeGroupLoaded.markPending();
      }
      this.m_pendingFlag = null;
      // Every answer for the current text also clears the pending flag, sets the redirect target
      // and records the search type before the loaded state is reset.
      this.m_tagetTarget = RedirectTarget.Companion.fromString(requestedSecId);
      this.m_searchType = st;
      this.m_typeGroupLoaded.reset();
    }
  }

  public final List filterByAvailableTypes(List ccp)
  {
    // Keeps, in order, the filter entries whose security type is selectable; the list passed in
    // must not be null.
    List<SecurityType> availableTypes = SecurityType.getSelectableTypes();
    List filtered = new ArrayList();
    for (SearchFilter.Entry entry : (List<SearchFilter.Entry>)ccp)
    {
      if (availableTypes.contains(SecurityType.fromCode(entry.getSecType())))
      {
        filtered.add(entry);
      }
    }

    return filtered;
  }

  public final void startOptionChain(Activity activity, String forcedSecType, ContractGroup cg)
  {
    ConidExchange ce = new ConidExchange(cg.getConid(), cg.getExchange());
    String symbol = cg.getSymbol();
    saveToRecentSearch(cg, symbol);
    SecurityType secType = getSecTypeFor(cg);
    int origin = activity.getIntent().getIntExtra("atws.intent.counter", -1);
    Intent intent = OptionChainActivity.createIntent(activity, ce.getKey(), symbol, secType.getKey(), forcedSecType, m_searchService.getSearchOrigin(), origin);
    // With clear-top, any existing option chain subscription is removed and deactivated before the
    // new chain starts.
    if (m_clearTop)
    {
      BaseSubscription s = SubscriptionManager.getOptionChainSubscription();
      if (s != null)
      {
        SubscriptionManager.removeSubscription(s);
        s.setActive(false);
      }
    }
    startSelectActivity(intent);
  }

  public final void startContractOptions(Activity activity, ContractSelector.Section cs, ContractGroup cg)
  {
    String symbol = cg.getSymbol();
    saveToRecentSearch(cg, symbol);
    // The section's security type code is used if present, else OPTION.
    String searchType = cs.getSecTypeCode() == null ? SecurityType.OPTION.getKey() : cs.getSecTypeCode();
    OptionsUtils.OptionsParams params = new OptionsUtils.OptionsParams(Integer.toString(cg.getConid()), searchType, symbol);
    final Intent intent = ServiceLocator.getOptionsPageFactory().createOptionsChainIntent(activity, params);
    startSelectActivity(intent);
  }

  public final void startComboWebApp(Activity activity, String forcedType, ContractGroup cg)
  {
    int conId = cg.getConid();
    String symbol = cg.getSymbol();
    String exchange = cg.getExchange();
    saveToRecentSearch(cg, symbol);
    OptionsUtils.WebappStartParams params = OptionsUtils.WebappStartParams
        .create(m_comboStartupMode, new ConidExchange(conId, exchange), symbol, getSecTypeFor(cg), SecurityType.fromCode(forcedType), true);
    Intent intent = WebAppComboActivity.createIntent(activity, params, m_searchService.getSearchOrigin());
    startSelectActivity(intent);
  }

  public void finishIfNeeded(Activity activity)
  {
    if (m_finishWhenDone)
    {
      m_finishWhenDone = false;
      activity.finish();
    }
  }

  public ContractSearchService getSearchDataProvider()
  {
    return m_searchService;
  }

  public QueryContractSubscription setDefaultConIds(String typeAheadKey, int[] ints)
  {
    // A null key stores the default conids; any other key stores conids for that key, replacing
    // earlier ones.
    if (typeAheadKey == null)
    {
      m_defaultConIds = ints;
    }
    else
    {
      m_conIdsByKeySM.put(typeAheadKey, ints);
    }
    return this;
  }

  public int[] getConIdsFor(String typeAheadKey)
  {
    int[] conIds = null;
    if (typeAheadKey == null)
    {
      conIds = m_defaultConIds;
    }
    else
    {
      conIds = (int[])m_conIdsByKeySM.get(typeAheadKey);
    }
    return conIds;
  }

  public QueryContractSubscription setComboStartupMode(OptionsUtils.ComboWebAppStartupMode comboStartupMode)
  {
    Objects.requireNonNull(comboStartupMode);
    m_comboStartupMode = comboStartupMode;
    return this;
  }

  public void setResultsState(int state)
  {
    m_resultsState = state;
  }

  public QueryContractSubscription setClearTop(boolean clearTop)
  {
    m_clearTop = clearTop;
    return this;
  }

  public QueryContractSubscription setStarted(boolean started)
  {
    m_started = started;
    return this;
  }

  public QueryContractSubscription setFinishWhenDone(boolean finishWhenDone)
  {
    m_finishWhenDone = finishWhenDone;
    return this;
  }

  public boolean isFinishWhenDone()
  {
    return m_finishWhenDone;
  }

  public void showErrorMessage()
  {
    // Queues the error string from resources on the message queue.
    m_messageQueue.add(ResourceStrings.getString(2132083363));
  }

  public final void postIntentResult(final Intent startIntent, final boolean clearTop)
  {
    m_startIntentDelayedAdapter.setData(startIntent, clearTop);
  }

  public final void notifyWatchlistChanged(final ContractSelector.QuickAddToWatchlist addToWatchlistMode)
  {
    AppBaseActivity a = (AppBaseActivity)getActivity();
    if (a != null)
    {
      a.showQuickAddToWatchlist(m_selectedResultsV, addToWatchlistMode);
    }
  }

  public final SecurityType getSecTypeFor(ContractGroup cg)
  {
    // The checks run in this order and the first match wins; a group matching none is treated as
    // STOCK.
    if (cg.isIndex())
    {
      return SecurityType.INDEX;
    }
    if (cg.isFuture())
    {
      return SecurityType.FUTURE;
    }
    if (cg.isForex())
    {
      return SecurityType.FOREX;
    }
    return SecurityType.STOCK;
  }
}

/*
 * Keeps a list of Records loaded from the local record store, listens on each one, and relays
 * portfolio summary selection and recurring-investment changes to the bound screen. onSubscribe
 * schedules a reload and registers the portfolio and recurring-investment observers. onBind takes
 * the selection listener from a PortfolioScreen's columns config and replays the last selection.
 * onUnsubscribe and onUnbind undo these steps. Reloads and closure handling run through postTask,
 * while summary and recurring callbacks move to the UI thread.
 */
package atws.activity.portfolio;

import common.StringUtils;

import oca.OcaView;

import atws.activity.base.ActivityCallbacks;
import atws.app.TwsApp;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.recurringinvestment.RecurringInvestmentManager;

import control.ControlRegistry;
import control.Record;
import control.RecordListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import portfolio.PortfolioManager;

import columns.ActionBarConfig;
import columns.ColumnIds;

public abstract class PortfolioBaseSubscription extends atws.shared.activity.base.ActionHelper {

  public portfolio.PortfolioSummary.Summary selectedItem;
  public SelectionListener selectionListener;
  public final List<Record> records = new ArrayList<>();
  /**
   * One listener instance is shared by every loaded record; changes are handled later through
   * postTask, not on the calling thread.
   */
  public final RecordListener recordObserver = new RecordListener() {

    @Override public void onRecordChanged( Record record ) {
      RecordListener.super.onRecordChanged( record );
      postTask( () -> handleRecord( record ) );
    }

    private void handleRecord( Record record ) {
      // A closed record loses this listener and is passed to removeRecords only when
      // removeListener returns true. It is dropped from records either way and the view is
      // refreshed. Open records are forwarded to the callbacks only if they implement OcaView.
      if ( record.isClosed() ) {
        if ( record.removeListener( recordObserver, true ) ) {
          removeRecords( Collections.singletonList( record ) );
        }
        records.remove( record );
        refreshView();
      } else {
        ActivityCallbacks callbacks = getActivityCallbacks();
        if ( callbacks instanceof OcaView) {
          ( (OcaView) callbacks ).onRecordUpdated( record );
        }
      }
    }

    @Override public ActionBarConfig getSubscribedFields() {
      return createColumns();
    }
  };
  
  public final portfolio.PortfolioObserver portfolioObserver = new portfolio.PortfolioObserver() {
    
    @Override
    public void onSummaryUpdated( final portfolio.PortfolioSummary.Summary item ) {
      BaseTwsPlatform.runOnUiThread( () -> {
        updateSelection( item );
      } );
    }

    public final void updateSelection( final portfolio.PortfolioSummary.Summary item ) {
      // The listener is notified before selectedItem is stored, so during the callback
      // selectedItem still holds the previous summary.
      notifyListener( item );
      selectedItem = item;
    }
    
    @Override
    public void onSectionRemoved( final String sectionId ) {
      BaseTwsPlatform.runOnUiThread( () -> {
        clearSelection();
      } );
    }
    
    // Only the listener is told; selectedItem keeps its value, so notifyCurrentSelection on a
    // later bind replays it.
    public final void clearSelection() {
      notifyListener( null );
    }

  };
  
  public final atws.shared.recurringinvestment.RecurringChangeListener recurringInvestmentCallback = () -> scheduleRefresh();
  
  public final storage.RecordStore recordStore;

  public PortfolioBaseSubscription( BaseSubscription.SubscriptionKey key ) {
    super( key );
    recordStore = new storage.RecordStore( TwsApp.getInstance().getApplicationContext() );
  }

  @Override
  public void onSubscribe() {
    scheduleReload();
    PortfolioManager.getInstance().addObserver( portfolioObserver );
    RecurringInvestmentManager.getInstance().addListener( recurringInvestmentCallback );
    ActivityCallbacks callbacks = getActivityCallbacks();
    if ( callbacks instanceof PortfolioScreen ) {
      ( (PortfolioScreen) callbacks ).onSubscriptionStarted();
    }
  }

  public abstract void refreshView();

  public ActionBarConfig createColumns() {
    return new ActionBarConfig( ColumnIds.SYMBOL, ColumnIds.CONTRACT_DESCRIPTION, ColumnIds.LAST_PRICE, ColumnIds.CHANGE,
        ColumnIds.POSITION, ColumnIds.MARKET_VALUE, ColumnIds.AVERAGE_PRICE, ColumnIds.DAILY_PNL, ColumnIds.CURRENCY );
  }

  @Override
  public void onUnsubscribe() {
    // Listener removal from records is posted as a task, while the observers and selectedItem are
    // cleared at once.
    postTask( () -> removeMatchingRecords() );
    PortfolioManager.getInstance().removeObserver( portfolioObserver );
    RecurringInvestmentManager.getInstance().removeListener( recurringInvestmentCallback );
    selectedItem = null;
  }
  
  @Override
  public void onUnbind( ActivityCallbacks callbacks ) {
    super.onUnbind( callbacks );
    // With no listener, notifyListener does nothing until the next onBind supplies one.
    selectionListener = null;
  }

  @Override
  public void onBind( ActivityCallbacks callbacks ) {
    super.onBind( callbacks );
    scheduleReload();
    if ( callbacks instanceof PortfolioScreen ) {
      PortfolioScreen activityFragment = (PortfolioScreen) callbacks;
      selectionListener = activityFragment.getColumnsConfig();
      // Replays selectedItem to the newly bound screen's listener.
      notifyCurrentSelection();
      // onSubscribe only tells the screen bound at that moment, so a screen bound after
      // subscribing is told here.
      if ( isSubscribed() ) {
        activityFragment.onSubscriptionStarted();
      }
    }
  }

  public final void scheduleReload() {
    postTask( this::reloadRecords );
  }

  public final void reloadRecords() {
    List<Record> recordsFromDb = loadRecordsFromStore();
    // Records are swapped only when the stored list differs, and the old ones first lose the
    // listener, with matching ones going to removeRecords. The listener is then added to every
    // current record in either case.
    if ( !StringUtils.areEqual( this.records, recordsFromDb ) ) {
      removeMatchingRecords();
      this.records.clear();
      this.records.addAll( recordsFromDb );
    }
    removeRecordsForObserver();
    refreshView();
  }

  public List<Record> loadRecordsFromStore() {
    // Each stored entry is resolved by its code through ControlRegistry and closed records are
    // dropped; the store is flushed and closed after every load.
    List<Record> result = recordStore.loadAll()
        .stream()
        .map( PortfolioBaseSubscription::loadRecord )
        .filter( PortfolioBaseSubscription::isUnclosed )
        .collect( Collectors.toList() );
    recordStore.flush();
    recordStore.close();
    return result;
  }
  
  public static Record loadRecord( atws.shared.db.StoredRecord r ) {
    return ControlRegistry.getInstance().findRecordByCode( r.getCode() );
  }

  public static boolean isUnclosed( Record record ) {
    return !record.isClosed();    
  }

  private void removeRecordsForObserver() {
    if ( records.isEmpty() ) {
      return;
    }
    List<Record> recordsToRemove = new ArrayList<>();
    // Walks records from the end; records for which addListener returns true are collected and
    // handed to removeRecords in that reverse order.
    for ( int i = records.size() - 1; i >= 0; i-- ) {
      Record record = records.get( i );
      if ( record.addListener( recordObserver, true ) ) {
        recordsToRemove.add( record );
      }
    }
    
    removeRecords( recordsToRemove );
  }
  
  public void removeRecords( List<Record> r) {
    // Empty lists skip ControlRegistry; otherwise the list is passed to propagateRecords as is.
    if ( !r.isEmpty() ) {
      ControlRegistry.getInstance().propagateRecords( r );
    }
  }

  public final void removeMatchingRecords() {
    // Evaluating the predicate removes the listener from each record as a side effect; only
    // records where removal returned true are passed on.
    removeRecords( this.records.stream().filter(this::matchesRecordObserver).collect( Collectors.toList() ) );
  }

  public final boolean matchesRecordObserver( Record r ) {
    return r.removeListener( recordObserver, true );
  }
  
  public void notifyCurrentSelection() {
    notifyListener( selectedItem );
  }
  
  public final void notifyListener( portfolio.PortfolioSummary.Summary item ) {
    if ( selectionListener != null ) {
      selectionListener.onItemSelected( item );
    }
  }

  public List<Record> getRecords() {
    return records;
  }

  private void refreshActivityFragment() {
    // Callbacks that are not a PortfolioScreen, and null, are skipped.
    ActivityCallbacks callbacks = getActivityCallbacks();
    if ( callbacks instanceof PortfolioScreen ) {
      ( (PortfolioScreen) callbacks ).onRecurringInvestmentsChanged();
    }
  }

  private void scheduleRefresh() {
    BaseTwsPlatform.runOnUiThread( this::refreshActivityFragment );
  }
  
  public interface SelectionListener {
    void onItemSelected( portfolio.PortfolioSummary.Summary item );
  }
}

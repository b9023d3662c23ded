/*
 * Holds the state behind the trades list: a TradesDataModel that reads this model's column config,
 * the contract filter, and a live flag telling observers whether a filter is set. Starting
 * subscribes the data model with the current filter, and stopping unsubscribes it. Data model
 * updates and resubscriptions are forwarded to the attached TradesFragment. applyFilter stores a
 * changed filter, resubscribes now or later, and resets the data model.
 */
package app.trades;

import amc.datamodel.trades.TradesDataModel;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import columns.ActionBarConfig;
import columns.ColumnIds;
import keys.KeyBase;
import app.format.ContractKey;
import app.orders.ui.OrdersSubscriptionBase;
import common.StringUtils;

import atws.activity.base.ActivityCallbacks;
import atws.activity.trades.TradesFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.util.UpdateListener;

public class TradesViewModel extends OrdersSubscriptionBase {
  public TradesDataModel dataModel;
  /**
   * The data model reads this field through getColumns, so a config replaced by setColumns is what
   * the model sees.
   */
  public ActionBarConfig columns = new ActionBarConfig();
  public final MutableLiveData<Boolean> filterLive = new MutableLiveData<>(false);
  /**
   * Bit position used to build a kind filter when applyFilter receives null.
   */
  public int filterIndex;

  public TradesViewModel(final BaseSubscription.SubscriptionKey subscriptionKey) {
    super(subscriptionKey);

    dataModel = new TradesDataModel() {
      @Override
      public ActionBarConfig getColumns() {
        return TradesViewModel.this.columns;
      }

      @Override
      public void runOnUi(Runnable runnable) {
        // Runs on the fragment activity's UI thread when one is attached; otherwise posts through
        // BaseTwsPlatform.
        Activity act = (getActivityCallbacks() == null) ? null : getActivityCallbacks().getFragment().getActivity();
        if (act == null) {
          BaseTwsPlatform.post(runnable);
        } else {
          act.runOnUiThread(runnable);
        }
      }

      @Override
      public void showError(String errorMsg) {
        FragmentActivity activity = (getActivityCallbacks() == null) ? null : getActivityCallbacks().getFragment().getActivity();
        // Errors are only shown while an activity is attached; otherwise they are dropped.
        if (activity != null) {
          new AlertDialog.Builder(activity)
            .setMessage(errorMsg)
            .setPositiveButton(2132083231, (dialog, which) -> {})
            .create().show();
        }
      }
    };
    UpdateListener listener = events -> onTradesUpdated((TradesDataModel.TradesUpdateEvents) events);

    dataModel.addUpdateListener(listener);
  }

  @Override
  public void startDataRequest() {
    super.startDataRequest();
    dataModel.subscribe(getFilter());
  }

  /**
   * Stops this subscription.
   */
  @Override
  public void stopDataRequest() {
    super.stopDataRequest();
    dataModel.unsubscribe();
  }

  public final void observeFilter(LifecycleOwner owner, Observer<Boolean> observer) {
    filterLive.observe(owner, observer);
  }

  public TradesDataModel getDataModel() {
    return dataModel;
  }

  @Override
  public ContractKey getFilter() {
    return (ContractKey) super.getFilter();
  }

  public Boolean isFilterSet() {
    // A null live value counts as no filter.
    return Boolean.TRUE.equals(filterLive.getValue());
  }

  public final void onTradesUpdated(TradesDataModel.TradesUpdateEvents events) {
    logger().log("TradesDataModel.TableChanged");
    ActivityCallbacks cb = getActivityCallbacks();
    Fragment fragment = cb != null ? cb.getFragment() : null;

    if (fragment instanceof TradesFragment) {
      ((TradesFragment) fragment).onTradesChanged(events);
    }
  }

  public final void stopObserving(Observer<Boolean> observer) {
    filterLive.removeObserver(observer);
  }

  public boolean setColumns(ActionBarConfig columns) {
    ActionBarConfig oldColumns = this.columns;
    this.columns = columns;
    // Returns whether ColumnIds.hasChanges sees a difference between the previous and the new
    // config.
    return ColumnIds.hasChanges(oldColumns, columns);
  }

  public void setFilterLive(boolean isFilterSet) {
    filterLive.setValue(isFilterSet);
  }

  public int getFilterIndex() {
    return filterIndex;
  }

  public void setFilterIndex(int filterIndex) {
    this.filterIndex = filterIndex;
  }

  /** Shows the trades of the given kinds or searched name; true when that changed the filter. */
  public boolean setContractFilter(ContractKey filter, boolean resubscribe) {
    return applyFilter(filter, resubscribe);
  }

  @Override
  public void resubscribe() {
    logger().log(" resubscribe");
    // The fragment is told only after the base resubscribe has run.
    super.resubscribe();

    ActivityCallbacks cb = getActivityCallbacks();
    Fragment fragment = cb != null ? cb.getFragment() : null;
    if (fragment instanceof TradesFragment) {
      ((TradesFragment) fragment).onResubscribed();
    }
  }

  @Override
  public boolean applyFilter(KeyBase filter, boolean b) {
    logger().log("setFilter " + filter + " resubscribeIfNeeded = " + b);

    ContractKey key = (ContractKey) filter;
    if (filter == null) {
      // For example, a filterIndex of 2 gives ContractKey.ofKind(4).
      key = ContractKey.ofKind(1 << filterIndex);
    }
    // An unchanged filter returns false with no resubscribe and no reset.
    if (!StringUtils.equal(getFilter(), key)) {
      setFilter(key);
      if (b) {
        // Resubscribes immediately when subscribed; otherwise it marks a resubscribe as pending.
        if (isSubscribed()) {
          resubscribe();
        } else {
          setResubscribePending(true);
        }
      }
      // The data model is reset on every filter change, even when the flag asks for no
      // resubscribe.
      dataModel.reset();
      return true;
    }
    return false;
  }
}

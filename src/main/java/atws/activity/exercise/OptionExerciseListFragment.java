/*
 * Shows the option exercise positions list and switches between the loading, list and empty views
 * to follow the table model's list state. A view model holds the current filter context. Its
 * observer updates the header message and, when the filter has changed, resubscribes and marks the
 * change consumed. updateViewState runs through stateUpdater, which is posted to the table adapter
 * on restore and removed on pause. An account chooser overlay is attached only when the fragment
 * is not inside the portfolio container.
 */
package atws.activity.exercise;

import atws.app.R;
import amc.table.ListState;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import atws.activity.sydalio.WebAppColumnsChooserActivity;
import atws.activity.main.RootContainerActivity;
import atws.activity.portfolio.BaseOptionsListFragment;
import atws.activity.portfolio.PortfolioContainerFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.persistent.PersistentState;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.ui.component.AccountChoicerHelper;
import atws.shared.ui.table.BaseFixedColumnTableRowAdapter;
import atws.shared.ui.table.BaseLayoutManager;
import atws.shared.ui.table.OneWayScrollPaceableRecyclerView;
import atws.shared.ui.table.TableLayout;
import atws.shared.util.BaseUIUtil;

import contractdetails.ContractDetailsData;

import control.ControlRegistry;

import org.json.JSONException;

import portfolio.Position;

import resources.ResourceStrings;

import table.ListTableModel;

public class OptionExerciseListFragment extends BaseOptionsListFragment<OptionExerciseListSubscription> implements RootContainerActivity.RootFragmentCallbacks {

  public OneWayScrollPaceableRecyclerView recyclerView2;
  public ViewGroup emptyContainer;
  public TextView emptyTextView;
  public ViewGroup loadingContainer;
  public AccountChoicerHelper overlay;
  public OptionExerciseListViewModel viewModel;

  @Override
  public String getLogTag() { return "OptionExerciseListFragment"; }

  @Override
  public String getTitle() {
    // The title resource depends on whether the session is in extended mode.
    return ResourceStrings.getString(ControlRegistry.getInstance().getSessionTracker().isExtendedMode()
        ? 2132085219
        : 2132085209);
  }

  @Override
  public void openPosition(Position position) {
    OptionExerciseActionsBottomSheetFragment.showSheet(getChildFragmentManager(), ContractDetailsData.of(position));
  }

  private void updateViewState() {
    // Nothing changes while the adapter has no model yet.
    ListTableModel model = (OptionExerciseListTableModel) getTableAdapter().getModel();
    if (model != null) {
      ListState state = model.getListState();

      // Each state is checked in turn. A state other than these three leaves the visibility as it
      // was.
      if (state == ListState.LOADING) {
        BaseUIUtil.setVisibleOrGone(emptyContainer, false);
        BaseUIUtil.setVisibleOrGone(recyclerView2, false);
        BaseUIUtil.setVisibleOrGone(loadingContainer, true);
      }

      if (state == ListState.LOADED) {
        BaseUIUtil.setVisibleOrGone(emptyContainer, false);
        BaseUIUtil.setVisibleOrGone(recyclerView2, true);
        BaseUIUtil.setVisibleOrGone(loadingContainer, false);
      }

      if (state == ListState.EMPTY) {
        BaseUIUtil.setVisibleOrGone(loadingContainer, false);
        BaseUIUtil.setVisibleOrGone(emptyContainer, true);
        BaseUIUtil.setVisibleOrGone(recyclerView2, false);
        // The text stays empty when there is no filter context, when the filter type is not
        // listed, or when persisted storage is unavailable.
        String emptyText = "";
        CellContext cellContext = viewModel.getCellContext();

        if (cellContext != null) {
          switch (cellContext.getFilterType()) {
            case STRATEGY:
            case LONG_AND_SHORT:
              emptyText = ResourceStrings.getString(2132085189);
              break;
            case UPCOMING_EXP_AND_DIV:
              emptyText = ResourceStrings.getString(2132085190);
              break;
            case EXP_IN_DAYS:
              PersistentState persistentState = UserPersistentStorage.getStorageApi();
              if (persistentState != null) {
                emptyText = ResourceStrings.getFormattedString(2132085188, persistentState.getPosition());
              }
              break;
          }
        }

        emptyTextView.setText(emptyText);
      }
    }
  }

  /**
   * Kept as a single instance so that removeCallback in onPauseGuarded removes the same Runnable that
   * onRestoreHook posted.
   */
  public final Runnable stateUpdater = () -> updateViewState();

  private void showFilterDialog(@SuppressWarnings("unused") View v) {
    if (getActivity() != null) {
      FragmentManager fragmentManager = getChildFragmentManager();
      // The tag check stops a second tap from opening another filter sheet while one is already
      // shown.
      if (fragmentManager.findFragmentByTag("OptionExerciseFilterBottomSheetDialogFragment") == null) {
        OptionExerciseFilterBottomSheetDialogFragment.Companion
            .newInstance()
            .show(fragmentManager, "OptionExerciseFilterBottomSheetDialogFragment");
      }
    }
  }

  private void openColumnsChooser(View v) {
    FragmentActivity activity = getActivity();
    if (activity != null) {
      // The chooser starts from the same expiration layout that this list uses.
      WebAppColumnsChooserActivity.start(activity, createColumnLayout());
    }
  }

  @Override
  public OptionExerciseListSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... args) {
    return new OptionExerciseListSubscription(null, key);
  }

  @Override
  public void onCreateGuarded2(Bundle savedInstanceState) throws JSONException {
    super.onCreateGuarded2(savedInstanceState);
    if (getActivity() != null) {
      // onViewCreatedGuarded and updateViewState read viewModel directly, so they depend on it
      // being set here.
      viewModel = new ViewModelProvider(this).get(OptionExerciseListViewModel.class);
    }
  }

  @Override
  public void onPauseGuarded() {
    if (overlay != null) {
      overlay.pause();
    }
    // After the base pause, the stateUpdater posted on restore is removed, so no visibility update
    // runs while paused.
    super.onPauseGuarded();
    ((BaseFixedColumnTableRowAdapter) getTableAdapter()).removeCallback(stateUpdater);
  }

  @Override public void onRestoreHook() {
    if (overlay != null) {
      overlay.resume();
    }
    // After the base restore, the same stateUpdater instance is posted, so visibility is
    // recomputed for the current list state.
    super.onRestoreHook();
    ((BaseFixedColumnTableRowAdapter) getTableAdapter()).postCallback(stateUpdater);
  }

  @Override
  public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
    super.onViewCreatedGuarded(view, savedInstanceState);

    // Inside the portfolio container, no overlay is attached by this fragment.
    if (!(getParentFragment() instanceof PortfolioContainerFragment)) {
      ensureOverlay();
    }

    recyclerView2 = view.findViewById(R.id.portfolioRecyclerView2);
    emptyContainer = view.findViewById(R.id.emptyContainer);
    emptyTextView = view.findViewById(R.id.table_empty_text);
    loadingContainer = view.findViewById(R.id.loader_container);
    TextView emptyMessageView = view.findViewById(R.id.emptyText);
    // The observer is bound to the view lifecycle, so it stops when the view is destroyed. The
    // message view is captured once here.
    viewModel.observeCellContext(getViewLifecycleOwner(), (Observer<CellContext>) cellContext -> {
      updateEmptyMessage(emptyMessageView, cellContext);
    });
    ViewGroup filterContainer = view.findViewById(R.id.filterContainer);
    filterContainer.setOnClickListener(this::showFilterDialog);
    ImageButton columnButton = view.findViewById(R.id.column_button);
    columnButton.setOnClickListener(this::openColumnsChooser);
  }

  @Override public TableLayout createColumnLayout() {
    return BaseLayoutManager.optionExpirationLayout();
  }

  public final void updateEmptyMessage(TextView emptyMessage, CellContext cellContext) {
    // Filter types not listed leave the previous message text in place.
    switch (cellContext.getFilterType()) {
      case EXP_IN_DAYS:
        final PersistentState persistentState = UserPersistentStorage.getStorageApi();
        if (persistentState != null) {
          emptyMessage.setText(ResourceStrings.getFormattedString(2132083677, persistentState.getPosition()));
        }
        break;
      case STRATEGY:
        emptyMessage.setText(ResourceStrings.getString(2132083910));
        break;
      case LONG_AND_SHORT:
        emptyMessage.setText(ResourceStrings.getString(2132084830));
        break;
      case UPCOMING_EXP_AND_DIV:
        emptyMessage.setText(ResourceStrings.getString(2132086235));
        break;
    }
    // A pending filter change resubscribes so the list reloads with the new filter. It is then
    // consumed, so a later call with the same context does not resubscribe again.
    if (cellContext.getFilterChange() != null) {
      OptionExerciseListSubscription subscription = getSubscription();
      if (subscription != null) {
        subscription.resubscribe();
      } else {
        getLogger().error(".m_filterSpinner.setOnItemSelectedListener can't resubscribe. Subscription was not found");
      }
      viewModel.consumeFilterChange();
    }
  }

  public final void ensureOverlay() {
    ViewGroup coordinator = (ViewGroup) findViewById(R.id.coordinator);
    // The overlay is created at most once. Without a context or a coordinator view it stays null,
    // and pause and resume then skip it.
    if (overlay == null) {

      Context context = getContext();
      if (context != null && coordinator != null) {
        overlay = AccountChoicerHelper.create(context);
        overlay.setEnabled(false);
        overlay.attach(coordinator);
      }
    }
  }
}

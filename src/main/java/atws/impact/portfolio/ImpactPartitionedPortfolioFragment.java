/*
 * Shows the partitioned portfolio list with a long-press action popup, swipe-to-close on rows and
 * a conversion sheet for cash positions. The long-press helper lives with the view: it is created
 * and subscribed in onViewCreatedGuarded and unsubscribed in onDestroyView. A logo listener, held
 * from attach to detach, redraws the table when a logo arrives. PortfolioItemActions reaches the
 * helper, subscription and rows through the static accessors, and getPortfolioAt turns an adapter
 * position into a Position or null.
 */
package atws.impact.portfolio;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import atws.activity.base.BaseActivity;
import atws.activity.base.BriviNexActivity;
import atws.activity.partitions.BasePartitionedPortfolioFragment;
import atws.activity.portfolio.longpresspopup.PortfolioLongPressPopupItem;
import atws.impact.converter.ImpactConversionOptionsBottomSheetDialog;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.ui.table.FixedColumnTableAdapter;
import atws.shared.ui.table.OneWayScrollPaceableRecyclerView;
import atws.shared.util.AccessibilityUtil;
import atws.shared.util.UserSettings;
import atws.util.AppUiUtil;

import com.google.android.material.appbar.AppBarLayout;

import control.ControlRegistry;

import atws.shared.logos.CompanyLogoManager;

import java.util.List;

import app.trading.popup.LongPressPopupViewLogic;
import app.trading.popup.OrderActions;

import org.json.JSONException;

import portfolio.Position;

import app.portfolio.rows.LongPressSubscription;
import app.portfolio.rows.SubscriptionModel;

import remotefileloader.BaseRemoteFileDownloader;

import resources.ResourceStrings;

import portfolio.PortfolioRow;

import utils.DragCallback;
import utils.FeaturesHelper;
import utils.RecyclerSwipeHelper;

public class ImpactPartitionedPortfolioFragment extends BasePartitionedPortfolioFragment {
	/**
	 * Null before the view is created and after it is destroyed, so readers must check for null.
	 */
	public LongPressPopupViewLogic longPressHelper;

	@Override
	public int getLayoutId() {
		return 2131624721;
	}

	public ImpactPartitionedPortfolioFragment() {
	}

	public static LongPressPopupViewLogic getLongPressHelper(ImpactPartitionedPortfolioFragment fragment) {
		return fragment.longPressHelper;
	}

	public static Position getPortfolioAtOf(ImpactPartitionedPortfolioFragment fragment, int position) {
		return fragment.getPortfolioAt(position);
	}

	public static LongPressSubscription getAdapterOf(ImpactPartitionedPortfolioFragment fragment) {
		return fragment.getPortfolioSubscription();
	}

	@Override
	public boolean hasItemDecoration() {
		return false;
	}

	@Override
	public void onAttachGuarded2(Context context) {
		// The same listener instance is removed in onDetach, so it is held only while the fragment
		// is attached.
		CompanyLogoManager.getInstance().addListener(fileDownloadListener);
		super.onAttachGuarded2(context);
    }

	@Override
	public void onCreateGuarded2(Bundle bundle) {
		super.onCreateGuarded2(bundle);
	}

	@Override
	public PartitionedPortfolioAdapter createAdapter(SubscriptionModel model) {
		return new PortfolioItemActions(this, this, model);
	}

	@Override
	public String getPortfolioKey() {
		return UserSettings.currentKey();
	}

	@Override
	public void onViewCreatedGuarded(View view, Bundle bundle) throws JSONException {
			super.onViewCreatedGuarded(view, bundle);

			// A missing app bar only logs a warning; the rest of the setup still runs.
			AppBarLayout appBarLayout = view.findViewById(2131427836);
			if (appBarLayout != null) {
				AppUiUtil.disableAppBarDragging(appBarLayout);
				// App bar dragging is turned off and its outline removed, which drops its
				// elevation shadow.
				appBarLayout.setOutlineProvider(null);
			} else {
				getLogger().warning("ImpactPartitionedPortfolioFragment.onViewCreatedGuarded appBarLayout was not found");
			}

			// The helper wraps the subscription's popup model and is subscribed at once;
			// onDestroyView unsubscribes it.
			LongPressPopupViewLogic helper = new LongPressPopupViewLogic(getPortfolioSubscription().getLongPressPopup());
			longPressHelper = helper;
			helper.subscribe();

			OneWayScrollPaceableRecyclerView recyclerView = getRecyclerView();
			if (recyclerView != null) {
				// Scroll changes go to the hosting activity's shrinkExpandFab, and the helper
				// intercepts touches on the list for the popup.
				recyclerView.setOneWayScroll(false);
				recyclerView.setOnScrollChangeListener(
						(view1, scrollX, scrollY, oldScrollX, oldScrollY) ->
								onPortfolioScrolled(view1, scrollX, scrollY, oldScrollX, oldScrollY));
				AccessibilityUtil.configure(recyclerView);
				helper.installTouchInterceptor(recyclerView);
			} else {
				getLogger().err(".onViewCreatedGuarded recyclerView is not initialized");
			}
	}

	public final void onPortfolioScrolled(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
		FragmentActivity activity = getActivity();
		if (activity instanceof BriviNexActivity) {
			((BriviNexActivity) activity).shrinkExpandFab(view);
		}
	}

	@Override
	public LongPressSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... args) {
		// args[0] must be the SubscriptionModel; another type throws ClassCastException and an
		// empty array throws ArrayIndexOutOfBoundsException.
		return new LongPressSubscription((SubscriptionModel) args[0], key);
	}

	public final LongPressSubscription getPortfolioSubscription() {
		return (LongPressSubscription) getOrCreateSubscription2();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		LongPressPopupViewLogic helper = longPressHelper;
		if (helper != null) {
			helper.unsubscribe();
			longPressHelper = null;
		}
	}

	private void onDownloadUpdated(String assetName, String assetDescription) {
		FixedColumnTableAdapter adapter = getTableAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPositionClick(Position position) {
		// Only a long cash position, while the session allows conversion, opens the conversion
		// sheet. Example: a short cash position goes to the base behavior.
		boolean canConvert = ControlRegistry.getInstance().getSessionTracker().isConversionEnabled() && position.isCashPosition() && !position.isShort();
		if (canConvert) {
			ImpactConversionOptionsBottomSheetDialog.newInstance(position.getCurrency())
					.show(getChildFragmentManager(), "");
		} else {
			super.onPositionClick(position);
		}
	}

	@Override
	public String getFragmentName() {
		return "ImpactPartitionedPortfolioFragment";
	}

	@Override
	public int getDefaultRowIndex() {
		return ResourceStrings.getDimensionPixels(2131165741) * 2;
	}

	@Override
	public void initAdapter(SubscriptionModel m) {
		super.initAdapter(m);

		// Swipe handling needs the list view; without it only the base adapter setup runs.
		OneWayScrollPaceableRecyclerView recyclerView = getRecyclerView();
		if (recyclerView == null) {
			return;
		}

		RecyclerSwipeHelper.attachTo(recyclerView, new DragCallback(new DragCallback.Listener() {
			public boolean allowsDirection(int dir) {
				return false;
			}

			@Override
			public boolean canSwipe(int position) {
				// A row can be swiped only when it maps to a position that the close-position
				// action allows and the swipe-to-close feature is on.
				Position pos = getPortfolioAt(position);
				if (pos == null) {
					return false;
				}
				return PortfolioLongPressPopupItem.CLOSE_POSITION.allowed(pos) && FeaturesHelper.instance().isSwipeToCloseEnabled();
			}

			// Rows are never moved or dragged; only swipes act.
			@Override
			public boolean onMove(int sourcePosition, int targetPosition) {
				return false;
			}

			public void onItemIdle(int direction) { }
			@Override public void onDragStateChanged(boolean isDragging) { }
			@Override public boolean canDrag(int position) {
				return false;
			}

			@Override
			public void onSwiped(int position) {
				// Sends CLOSE_POSITION for the row's record, tagged SwipeToClose, and stops
				// silently if the row or the activity is gone.
				Position pos = getPortfolioAt(position);
				if (pos == null) {
					return;
				}
				BaseActivity activity = getBaseActivity2();
				if (activity == null) {
					return;
				}
				OrderActions.INSTANCE.handleNativeAction(
						"CLOSE_POSITION",
						pos.getRecord(),
						activity,
						"SwipeToClose"
				);
			}
		}, new DragCallback.Config(null, DragCallback.Settings.createDefault(recyclerView.getContext()), null)));
	}

	public final Position getPortfolioAt(int position) {
		// Null for -1, for a missing adapter, or past the end. Example: with 5 rows, position 5
		// gives null and 4 gives the fifth row's position.
		if (position == -1) {
			return null;
		}
		FixedColumnTableAdapter adapter = getTableAdapter();
		if (adapter == null) {
			return null;
		}
		List rows = adapter.getRows();
		if (position >= rows.size()) {
			return null;
		}
		return ((PortfolioRow) rows.get(position)).getPosition();
	}

	/**
	 * Created once per fragment, so the instance added on attach is the one removed on detach.
	 */
	public final BaseRemoteFileDownloader.LogoDownloadListener fileDownloadListener = (assetName, assetDescription) -> onDownloadUpdated(assetName, assetDescription);

	@Override
	public void onDetach() {
		CompanyLogoManager.getInstance().removeListener(fileDownloadListener);
		super.onDetach();
	}

	@Override
	public boolean useFixedColumns() {
		return false;
	}
}

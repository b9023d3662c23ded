/*
 * Adds position actions to the partitioned portfolio adapter. On global-trader builds a long press
 * on a row of view type 3 looks up its Position and shows the fragment's action popup. A picked
 * action is sent to OrderActions with the Portfolio source tag. The popup's action list is
 * refreshed before each adapter update.
 */
package atws.impact.portfolio;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import atws.activity.partitions.BasePartitionedPortfolioFragment;

import control.AppType;

import java.util.List;

import kotlin.Unit;

import app.trading.popup.LongPressPopupViewLogic;
import app.trading.popup.OrderActions;

import portfolio.Position;

import app.portfolio.rows.SubscriptionModel;

public class PortfolioItemActions extends BasePartitionedPortfolioFragment.PartitionedPortfolioAdapter {

    public final ImpactPartitionedPortfolioFragment portfolioFragment;

    public PortfolioItemActions(ImpactPartitionedPortfolioFragment pFragment, BasePartitionedPortfolioFragment f, SubscriptionModel m) {
        // Qualified super call: the base adapter is an inner class of the fragment, so pFragment
        // serves as its enclosing instance.
        pFragment.super(f, m);
        portfolioFragment = pFragment;
    }

    @Override
    public void onPreUpdate() {
        super.onPreUpdate();
        ImpactPartitionedPortfolioFragment.getAdapterOf(portfolioFragment).getLongPressPopup().refresh();
    }

    public final List getPositionActions(Position position) {
        return ImpactPartitionedPortfolioFragment.getAdapterOf(portfolioFragment).getLongPressPopup().getActions(position);
    }

    /**
     * Returns Unit so it can serve as the popup's Kotlin callback.
     */
    public final Unit performPositionAction(Position position, String action) {
        OrderActions.INSTANCE.handleNativeAction(action, position.getRecord(), portfolioFragment.getBaseActivity2(), "Portfolio");
        return Unit.INSTANCE;
    }

    public final boolean onPositionLongClick(View view) {
        // The binding position is -1 for a row with no adapter position, which getPortfolioAt maps
        // to null, so no popup shows. The click counts as handled either way.
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getBindingAdapterPosition();
        Position pos = ImpactPartitionedPortfolioFragment.getPortfolioAtOf(portfolioFragment, position);
        if (pos != null) {
            showPositionActions(view, pos);
        }
        return true;
    }

    public final void showPositionActions(View view, Position position) {
        LongPressPopupViewLogic helper = ImpactPartitionedPortfolioFragment.getLongPressHelper(portfolioFragment);
        // The helper is null outside the fragment's view lifetime, and then no popup is shown.
        if (helper == null) {
            return;
        }
        helper.showPopup(
                () -> getPositionActions(position),
                action -> performPositionAction(position, action),
                view
        );
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);

        if (viewType == 3) {
            AppType appType = AppType.currentApp();
            if (appType == AppType.GLOBAL_TRADER) {
                viewHolder.itemView.setOnLongClickListener(view -> onPositionLongClick(view));
            }
        }
        return viewHolder;
    }
}

package atws.activity.partitions;

import java.util.Collections;
import java.util.List;

import portfolio.Position;

/**
 * A partition of the portfolio shown read-only (the what-if screen, ReadOnlyPartitionActivity): the
 * partitioned portfolio, opened with the partition's id (and an IA model's) in its arguments. A tap
 * on a position is onItemSelected, which does what the portfolio's tap does. Its page can be
 * configured unless the screen says it isn't editable.
 */
public class ReadOnlyPartitionFragment extends PartitionedPortfolioFragment {
    public static final String PARTITION_ID = "atws.pportfolio.partition.id";
    public static final String MODEL_ID = "impact.partition.ia.model.id";

    public boolean isEditable() {
        return true;
    }

    public String getPartitionId() {
        return getArguments() != null ? getArguments().getString(PARTITION_ID) : null;
    }

    public void onItemSelected(Position position) {
        super.onPositionClick(position);
    }

    @Override
    public void onPositionClick(Position position) {
        onItemSelected(position);
    }

    @Override
    public List getConfigMenuItems() {
        return isEditable() ? super.getConfigMenuItems() : Collections.emptyList();
    }
}

/*
 * Chooses the pending-tasks bottom sheet's title and layout from one persisted setting: with the
 * list enabled it uses the base title and the list layout, otherwise a sending-order title with
 * the single-item layout.
 */
package atws.activity.base;

import atws.app.R;
import resources.ResourceStrings;

import atws.shared.cqe.BaseCqePendingTasksBottomSheetFragment;
import atws.shared.persistent.PersistentSettings;

public class CqePendingTasksBottomSheetFragment extends BaseCqePendingTasksBottomSheetFragment {
    @Override
    public String getTitleText() {
        String res;
        if (PersistentSettings.instance.isPendingTasksListEnabled()) {
            res = super.getTitleText();
        } else {
            res = ResourceStrings.getString(R.string.ML_SENDING_ORDER);
        }
        return res;
    }

    @Override
    public int getLayoutId() {
        int res;
        if (PersistentSettings.instance.isPendingTasksListEnabled()) {
            res = R.layout.cqe_pending_tasks_bottom_sheet;
        } else {
            res = R.layout.cqe_pending_task_item;
        }
        return res;
    }
}

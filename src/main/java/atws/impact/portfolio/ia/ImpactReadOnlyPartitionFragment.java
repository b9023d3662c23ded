/*
 * Shows a non-editable partition list and routes item taps by position type: cash positions go to
 * a currency conversion sheet, and other positions go to the inherited handler.
 */
package atws.impact.portfolio.ia;

import atws.activity.partitions.ReadOnlyPartitionFragment;
import atws.app.R;
import atws.impact.converter.ImpactConversionOptionsBottomSheetDialog;
import control.ControlRegistry;
import portfolio.Position;

public class ImpactReadOnlyPartitionFragment extends ReadOnlyPartitionFragment {

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public void onItemSelected(Position position) {
        // Cash with conversion enabled opens the sheet for that position's currency. Cash with
        // conversion disabled matches neither branch, so the tap does nothing. Non-cash positions
        // go to super.
        if (ControlRegistry.getInstance().getSessionTracker().isCurrencyConversionEnabled() && position.isCash()) {
            ImpactConversionOptionsBottomSheetDialog
                    .newInstance(position.getCurrency())
                    .show(getChildFragmentManager(), "");

        } else if (!position.isCash()) {
            super.onItemSelected(position);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.impact_partition_fragment;
    }
}

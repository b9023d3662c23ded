/*
 * Gives its base bottom sheet dialog the event contract info layout resource to inflate.
 */
package atws.activity.contractdetails4;

import atws.app.R;
public final class EventContractInfoBottomSheetDialogFragment extends BaseEventContractInfoBottomSheetDialogFragment {
    @Override
    public int getLayoutResId() {
        return R.layout.event_contract_info_bottom_sheet_dialog;
    }
}

package atws.activity.contractdetails4;

/**
 * Event contract info sheet whose only difference is the layout it returns.
 */
public final class ImpactEventContractInfoBottomSheetDialogFragment extends BaseEventContractInfoBottomSheetDialogFragment {
    @Override
    public int getLayoutResId() {
        // layout resource of the impact event contract info sheet
        return 2131624613;
    }
}

package atws.activity.contractdetails;

/**
 * The trading-restricted sheet of the contract details screens.
 */
public class TradingRestrictedBottomSheetDialog extends BaseTradingRestrictedBottomSheetDialog {

    public static TradingRestrictedBottomSheetDialog newInstance(CharSequence title) {
        TradingRestrictedBottomSheetDialog dialog = new TradingRestrictedBottomSheetDialog();
        dialog.setArguments(arguments(title));
        return dialog;
    }
}

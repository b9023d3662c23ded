package atws.impact.contractdetails3.components;

import atws.activity.contractdetails.BaseTradingRestrictedBottomSheetDialog;

/**
 * The trading-restricted sheet of the impact contract page's trade panel.
 */
public class ImpactTradingRestrictedBottomSheetDialog extends BaseTradingRestrictedBottomSheetDialog {

    public static ImpactTradingRestrictedBottomSheetDialog newInstance(CharSequence title) {
        ImpactTradingRestrictedBottomSheetDialog dialog = new ImpactTradingRestrictedBottomSheetDialog();
        dialog.setArguments(arguments(title));
        return dialog;
    }
}

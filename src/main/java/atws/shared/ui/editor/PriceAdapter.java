package atws.shared.ui.editor;

import android.content.Context;

import control.PriceRule;

/**
 * The prices a price editor offers: steps of the smallest unit of precision decimals (0.01 for
 * two) above and below the entered price.
 */
public class PriceAdapter extends PriceSpinnerAdapter {
    public PriceAdapter(Context context, PriceRule rule, int precision) {
        super(context, rule, Math.pow(10, -precision));
    }
}

package atws.shared.ui.editor;

import android.content.Context;

/** Order quantities: whole numbers from one (zero too when allowed) up to the contract's maximum, when it has one. */
public class QuantityAdapter extends IntegerRangeAdapter {
    public QuantityAdapter(Context context, boolean positiveOnly, Integer maxQuantity) {
        super(context, positiveOnly ? 1 : 0, maxQuantity != null ? maxQuantity : Integer.MAX_VALUE);
    }
}

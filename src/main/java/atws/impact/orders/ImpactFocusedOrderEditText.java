/*
 * Selects all of its content after every setText call, so the next keystroke replaces the shown
 * value instead of adding to it.
 */
package atws.impact.orders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import atws.shared.ui.component.EnhancedEditText;

final public class ImpactFocusedOrderEditText extends EnhancedEditText {
    public ImpactFocusedOrderEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        selectAll();
    }
}

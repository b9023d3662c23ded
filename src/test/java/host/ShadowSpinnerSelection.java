package host;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Filter;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;

/**
 * A spinner's setSelection as Android reports it: Robolectric's own shadow tells the listener
 * onItemSelected for any position, for INVALID_POSITION too (with no item there), where Android
 * reports that nothing is selected. Registered for every test (robolectric.properties): added to one test's
 * config, a spinner class whose shadow an earlier test of the JVM made keeps Robolectric's.
 */
@Implements(AbsSpinner.class)
public class ShadowSpinnerSelection extends ShadowAbsSpinner {
    @RealObject
    private AbsSpinner realSpinner;

    @Filter(order = Filter.Order.AFTER)
    @Override
    protected void setSelection(int position) {
        if (position >= 0) {
            super.setSelection(position);
        } else if (getItemSelectedListener() != null) {
            getItemSelectedListener().onNothingSelected(realSpinner);
        }
    }
}

package datetime;

import atws.app.R;

import android.view.View;

import atws.shared.activity.alerts.AlertDateTimeField;
import atws.shared.activity.alerts.AlertView;

import java.util.Calendar;

/** The alert editor's expiry: the date and time that the alert stands until, in one text view. */
public class AlertDateTimeFieldImpl extends AlertDateTimeField {

    public AlertDateTimeFieldImpl(AlertView provider, ValueChangeListener listener) {
        super(provider.getActivity(), provider.requireViewById(R.id.alert_expiration), View.NO_ID, R.id.alert_expiration, View.NO_ID, listener);
    }

    @Override
    public Calendar getCurrentValue() {
        return (Calendar) getValue();
    }
}

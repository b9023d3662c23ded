package atws.shared.activity.alerts;

import android.app.Activity;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import atws.shared.activity.orders.OrderEntryFieldBase2;
import atws.shared.activity.orders.OrderEntryViewBuilder;
import atws.shared.ui.SimpleTextWatcher;

import common.StringUtils;

/**
 * A text field of the alert editor: its container holds the text input (the view of the given id).
 * What the user types is the field's value, at most maxLength characters; the listener hears each
 * change.
 */
public abstract class AlertFieldItem extends OrderEntryFieldBase2 {
    public final EditText fieldView;

    public AlertFieldItem(Activity activity, View container, int editTextId, int maxLength, ValueChangeListener listener) {
        super(new OrderEntryViewBuilder().activity(activity).container(container).valueId(editTextId).listener(listener));
        fieldView = (EditText) getFieldView();
        fieldView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
        fieldView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!StringUtils.equals(s.toString(), (String) getValue())) {
                    setRawValue(s.toString());
                    if (getListener() != null) {
                        getListener().onValueChanged(AlertFieldItem.this, getValue());
                    }
                }
            }
        });
    }

    public View container() {
        return getContainerView();
    }

    @Override
    public String getCurrentValue() {
        return fieldView.getText().toString();
    }

    @Override
    public void onValueSet(Object value) {
        if (!StringUtils.equals(toText(value), getCurrentValue())) {
            fieldView.setText(toText(value));
        }
    }

    @Override
    public String toText(Object value) {
        return value != null ? value.toString() : "";
    }

    @Override
    public Object findValue(String saved) {
        return saved;
    }
}

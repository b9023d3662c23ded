package editor;

import atws.app.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import atws.shared.activity.orders.OrderEntryState;
import atws.shared.ui.component.SliderHost;

/**
 * The quantity's editor, shown in the ticket's editor container: the value (from the slider info of
 * the field, NumericEntryField.createSliderInfo), the field's text, the cash/shares switch when the
 * field offers cash quantities, and Done, which hands the value to the field (SliderHost.Listener).
 */
public class WheelEditor implements EditorView {
    public static final String INIT_INFO = "atws.activity.wheeleditor.init_info";
    public static final String CASH_SHARES_SWITCH = "atws.activity.wheeleditor.qty.cash.shares.switch";

    private final ViewGroup m_parent;
    private final EditorHost.EditorListener m_listener;
    private final LinearLayout m_view;
    private final TextView m_textView;
    private final EditText m_valueView;
    private final View m_switchView;

    public WheelEditor(Activity root, Intent initInfo, EditorHost.EditorListener listener, ViewGroup parent, View selectorButton,
                       SliderHost.Listener callback, String accountCode, boolean cashQtyMode, boolean cashMode, boolean complete,
                       OrderEntryState entryState) {
        m_parent = parent;
        m_listener = listener;
        m_view = new LinearLayout(root);
        m_view.setOrientation(LinearLayout.VERTICAL);
        m_textView = new TextView(root);
        m_valueView = new EditText(root);
        LinearLayout switchView = new LinearLayout(root);
        Button shares = new Button(root);
        shares.setText(R.string.QUANTITY);
        shares.setSelected(!cashMode);
        shares.setOnClickListener(v -> callback.onSharesSelected());
        Button cash = new Button(root);
        cash.setText(R.string.ACCOUNT_PAGE_CASH);
        cash.setSelected(cashMode);
        cash.setOnClickListener(v -> callback.onDollarSelected());
        switchView.addView(shares);
        switchView.addView(cash);
        m_switchView = switchView;
        Button done = new Button(root);
        done.setText(R.string.DONE_BUTTON);
        done.setOnClickListener(v -> {
            try {
                callback.onValueSelected(Double.parseDouble(m_valueView.getText().toString().trim()));
            } catch (NumberFormatException e) {
                m_valueView.setError(m_valueView.getText());
            }
        });
        m_view.addView(m_textView);
        m_view.addView(m_valueView);
        m_view.addView(m_switchView);
        m_view.addView(done);
        show(initInfo, null, cashQtyMode, true);
    }

    public void setText(String text, boolean stock) {
        m_textView.setText(text);
    }

    public void setEditable(boolean editable) {
        m_valueView.setEnabled(editable);
    }

    /** Shows the editor with the settings' value; the switch only when cash quantities are offered. */
    public void show(Intent settings, String text, boolean cashSwitch, boolean stock) {
        Bundle info = settings != null ? settings.getBundleExtra(INIT_INFO) : null;
        if (info != null && info.containsKey(NumericEntryField.VALUE)) {
            m_valueView.setText(String.valueOf(info.getDouble(NumericEntryField.VALUE)));
        }
        m_switchView.setVisibility(cashSwitch ? View.VISIBLE : View.GONE);
        if (text != null) {
            setText(text, stock);
        }
        if (m_view.getParent() == null && m_parent != null) {
            m_parent.addView(m_view);
        }
    }

    public void dismiss() {
        if (m_parent != null) {
            m_parent.removeView(m_view);
        }
        if (m_listener != null) {
            m_listener.onEditorDismissed(this);
        }
    }

    @Override
    public View getView() {
        return m_view;
    }
}

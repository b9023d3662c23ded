package atws.shared.ui.editor;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A value editor: a text field the user types a value into, with a drop-down list of values (its
 * adapter's) to pick from instead. The selection is the value of the text: what a
 * SpinnerValueAdapter parses it to, a number for other adapters' numeric text, else the text
 * itself. The listener hears each value picked or entered (position -1 when typed).
 *
 * @param <T> the kind of the list's items
 */
public class TwsSpinnerEditor<T> extends LinearLayout implements TextView.OnEditorActionListener, View.OnFocusChangeListener {

    /** Hears a value picked from the list or entered. */
    public interface SelectionListener {
        void onSelected(TwsSpinnerEditor editor, int position);
    }

    /** The same, under its other name. */
    public interface OnChangeListener extends SelectionListener {
        void onValueChanged(TwsSpinnerEditor view, int position);

        @Override
        default void onSelected(TwsSpinnerEditor editor, int position) {
            onValueChanged(editor, position);
        }
    }

    public EditText editText;
    /** The text field (the same view as editText). */
    public EditText m_selectedET;

    private PopupWindow m_popup;
    private ListView m_listView;
    private ListAdapter m_adapter;
    private SelectionListener m_listener;
    private Object m_selection;
    private boolean m_editable = true;

    public TwsSpinnerEditor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwsSpinnerEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ListView list = new ListView(context);
        initEditor(context, attrs, defStyle, list, list);
    }

    /** The drop-down is the layout popupLayoutResId, its list the view listViewId in it. */
    public TwsSpinnerEditor(Context context, AttributeSet attrs, int defStyle, int popupLayoutResId, int listViewId) {
        super(context, attrs, defStyle);
        View popupView = LayoutInflater.from(context).inflate(popupLayoutResId, null, false);
        View found = popupView.findViewById(listViewId);
        ListView list = found instanceof ListView ? (ListView) found : new ListView(context);
        initEditor(context, attrs, defStyle, popupView, list);
    }

    /** Builds the text field and the drop-down (popupView, showing list). */
    public void initEditor(Context context, AttributeSet attrs, int defStyle, View popupView, ListView list) {
        setOrientation(HORIZONTAL);
        editText = new EditText(context);
        m_selectedET = editText;
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setOnEditorActionListener(this);
        editText.setOnFocusChangeListener(this);
        addView(editText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        m_listView = list;
        m_listView.setOnItemClickListener((parent, view, position, id) -> {
            setSelection(position);
            dismissDropDown();
            notifySelected(position);
        });
        m_popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        m_popup.setOutsideTouchable(true);
    }

    public PopupWindow getPopupWindow() {
        return m_popup;
    }

    public void setAdapter(ListAdapter adapter) {
        m_adapter = adapter;
        m_listView.setAdapter(adapter);
        updateList();
    }

    public ListAdapter getAdapter() {
        return m_adapter;
    }

    public void setOnItemSelectedListener(SelectionListener listener) {
        m_listener = listener;
    }

    /** The value entered or picked (null when there is none). */
    public Object getSelection() {
        return m_selection;
    }

    /** Shows text as the entered value (null: none), as a SpinnerValueAdapter formats its value. */
    public void setSelection(String text) {
        m_selection = parse(text);
        String shown = m_adapter instanceof SpinnerValueAdapter ? ((SpinnerValueAdapter) m_adapter).format(m_selection) : null;
        editText.setText(shown != null ? shown : text != null ? text : "");
        updateList();
    }

    /** Picks the list's item at position. */
    public void setSelection(int position) {
        if (m_adapter == null || position < 0 || position >= m_adapter.getCount()) {
            return;
        }
        Object item = m_adapter.getItem(position);
        editText.setText(String.valueOf(item));
        m_selection = item instanceof SpinnerItem ? ((SpinnerItem) item).value() : parse(String.valueOf(item));
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setEditable(boolean editable) {
        m_editable = editable;
        editText.setFocusable(editable);
        editText.setFocusableInTouchMode(editable);
        editText.setCursorVisible(editable);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
    }

    /** Opens the drop-down below the editor. */
    @Override
    public boolean performClick() {
        super.performClick();
        if (isEnabled() && m_adapter != null && m_adapter.getCount() > 0 && !m_popup.isShowing()) {
            m_popup.setWidth(getWidth() > 0 ? getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT);
            m_popup.showAsDropDown(this);
        }
        return true;
    }

    public void dismissDropDown() {
        if (m_popup.isShowing()) {
            m_popup.dismiss();
        }
    }

    /**
     * Takes text as the entered value; notify tells the listener, updateText shows the value as the
     * list would.
     */
    public void applyText(String text, boolean notify, boolean updateText) {
        m_selection = parse(text);
        if (updateText) {
            String shown = m_adapter instanceof SpinnerValueAdapter ? ((SpinnerValueAdapter) m_adapter).format(m_selection) : null;
            editText.setText(shown != null ? shown : m_selection != null ? String.valueOf(m_selection) : "");
        }
        updateList();
        if (notify) {
            notifySelected(-1);
        }
    }

    /** The user finished typing: the text becomes the value, then onTextEntered hears it. */
    private void takeEnteredText() {
        applyText(editText.getText().toString(), true, false);
        onTextEntered(editText.getText());
    }

    /** Hears the text the user finished typing, once the editor has taken it as its value. */
    public void onTextEntered(CharSequence text) {
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            takeEnteredText();
        }
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && m_editable) {
            takeEnteredText();
        }
    }

    private void notifySelected(int position) {
        SelectionListener listener = m_listener;
        if (listener != null) {
            listener.onSelected(this, position);
        }
    }

    private Object parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        if (m_adapter instanceof SpinnerValueAdapter) {
            return ((SpinnerValueAdapter) m_adapter).parse(text);
        }
        try {
            return Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return text;
        }
    }

    private void updateList() {
        if (m_adapter instanceof SpinnerValueAdapter) {
            ((SpinnerValueAdapter) m_adapter).updateAround(m_selection);
        }
    }
}

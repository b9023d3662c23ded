/*
 * One option row in a settings section, shown as a radio-button row, a checkbox row or a custom
 * row with an editable text field. createView inflates the row layout, keeps its widgets and
 * installs listeners that report clicks, the Enter key and focus changes back to the owning
 * section. The section then updates the row's value and selected flag, and updateView copies that
 * state into the widgets. updateView reads widget fields that are set only in createView, so it
 * must not run first.
 */
package app.dalbedex;

import android.app.Activity;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import atws.app.R;
import atws.shared.persistent.DalbeDexRowData;
import atws.shared.persistent.SettingsRow;
import atws.shared.util.BaseUIUtil;

import common.StringUtils;

public class DalbeDexRow extends SettingsRow {
    private CheckBox checkBox;
    private RadioButton radioButton;
    private ViewGroup rowView;
    private EditText customInput;
    private TextView valueLabel;
    private View focusView;
    private DalbeDexSection section;
    /**
     * The row's own selection flag. In checkbox mode it mirrors the parsed boolean value rather
     * than whether the row was clicked.
     */
    private boolean selected;
    private boolean checkBoxMode;
    /**
     * Overlay shown over a radio row whose value is non-empty but fails validation.
     */
    private View disabledOverlay;
    /**
     * When null, any value is accepted by isValid.
     */
    private RowValidator validator;
    private int inputType;

    public DalbeDexRow(String value) {
        this(value, value);
    }

    public DalbeDexRow(DalbeDexRowData value) {
        this(value.id(), value.translatedValue());
    }

    public DalbeDexRow(String value, String title) {
        this(value, title, false,  InputType.TYPE_CLASS_TEXT, null, false);
    }

    /**
     * Checkbox-style constructor: the title becomes "true" or "false" from the flag, and the same
     * flag turns on checkbox mode.
     */
    public DalbeDexRow(String value, boolean checkBox) {
        this(value, String.valueOf(checkBox), false, InputType.TYPE_CLASS_TEXT, null, checkBox);
    }

    public DalbeDexRow(String value, String title, boolean isDefault, int inputType, RowValidator validator, boolean checkBoxMode) {
        super(value, title, isDefault);
        this.inputType = inputType;
        this.validator = validator;
        this.checkBoxMode = checkBoxMode;
    }

    public ViewGroup getRowView() {
        return rowView;
    }

    public void setRowView(ViewGroup rowView) {
        this.rowView = rowView;
    }

    public EditText getCustomInput() {
        return customInput;
    }

    public View getFocusView() {
        return focusView;
    }

    public void setFocusView(View focusView) {
        this.focusView = focusView;
    }

    /**
     * Passing true hides the overlay; updateView passes false only for a non-empty value that
     * fails validation.
     */
    private void setDividerVisible(boolean visible) {
        BaseUIUtil.setVisibleOrGone(disabledOverlay, !visible);
    }

    /**
     * Inflates this row's layout, keeps its widgets and links them to the parent section. Custom
     * rows edit their value in place, while the other rows select or toggle on click. The section
     * must be stored first because every listener calls back into it.
     */
    public View createView(Activity activity, final DalbeDexSection parent) {
        this.section = parent;
        ViewGroup row = (ViewGroup) activity.getLayoutInflater().inflate(getLayoutId(), null, false);
        setRowView(row);
        // A custom row shows its value inside the edit field itself, so the same view serves as
        // both label and input.
        valueLabel = (TextView) rowView.findViewById(isCustom() ? R.id.custom : R.id.text);
        setFocusView(row.findViewById(R.id.container));
        if (checkBoxMode) {
            checkBox = (CheckBox) row.findViewById(R.id.checkbox);
        } else {
            radioButton = (RadioButton) row.findViewById(R.id.selected);
            disabledOverlay = rowView.findViewById(R.id.divider);
        }
        if (isCustom()) {
            customInput = (EditText) row.findViewById(R.id.custom);
            customInput.setInputType(inputType);
            // Pressing Enter offers the typed text as the selection. Invalid text makes the
            // section fall back to its previous choice.
            BaseUIUtil.attachEnterKeyListener(customInput, new BaseUIUtil.EnterKeyListener() {
                @Override
                public void onEnterPressed(EditText editText) {
                    section.selectRow(DalbeDexRow.this, editText.getText().toString());
                    section.refreshRows();
                }
            }, R.id.custom, row.findViewById(R.id.container));
            customInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    EditText editText = (EditText) v;
                    String value = editText.getText().toString();
                    // Gaining focus selects the row when its text is valid. Otherwise the row is
                    // only marked selected, without clearing the remembered values, so a later
                    // invalid entry can still fall back.
                    if (hasFocus) {
                        if (StringUtils.isNotEmpty(value) && isValid(value)) {
                            section.selectRow(DalbeDexRow.this, value);
                        } else {
                            section.applyRowSelection(DalbeDexRow.this, false);
                        }
                        // Posted so that it runs after the current focus callback returns; only
                        // then is the whole text selected for replacement.
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Editable text = editText.getText();
                                if (text.length() > 0) {
                                    // rewrite the first character in place, then select the whole input
                                    text.replace(0, 1, text.subSequence(0, 1), 0, 1);
                                    editText.selectAll();
                                }
                            }
                        });
                    } else {
                        // Losing focus commits the typed text as the row value without selecting
                        // it; clearFocus in DalbeDexLogic relies on this.
                        setValue(value);
                        BaseUIUtil.hideKeyboard(activity, editText.getWindowToken());
                    }

                }

            });
            // Touches on the edit field are forwarded to the radio button.
            BaseUIUtil.forwardTouch(customInput, radioButton);
        } else {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Moving focus to this row's container makes any focused custom input lose
                    // focus and store its text first.
                    getFocusView().requestFocus();
                    if (checkBoxMode) {
                        // Toggling stores "true" or "false" as the value, and applyRowSelection
                        // parses it back into the selected flag.
                        boolean checked = !checkBox.isChecked();
                        checkBox.setChecked(checked);
                        section.selectRow(DalbeDexRow.this, String.valueOf(checked));
                    } else {
                        // Refreshing afterwards redraws every row in the section, because
                        // selecting this row cleared the others.
                        section.selectRow(DalbeDexRow.this, getValue());
                        section.refreshRows();
                    }
                }
            });

        }
        updateView();
        return row;
    }

    public boolean isCheckBoxMode() {
        return checkBoxMode;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isValueValid() {
        return isValid(getValue());
    }

    public boolean isValid(String value) {
        return validator == null || validator.validate(value);
    }

    public int getLayoutId() {
        return checkBoxMode ? R.layout.chain_settings_row1 : R.layout.chain_settings_row;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Copies the selected flag to the checkbox or radio button and refreshes the label and
     * overlay. For example, a strikes custom value of "0" is non-empty and invalid, so the overlay
     * appears.
     */
    public void updateView() {
        boolean selected = isSelected();
        if (checkBoxMode) {
            checkBox.setChecked(selected);
        } else {
            radioButton.setChecked(selected);
        }
        updateLabel();
        setDividerVisible(StringUtils.isEmpty(getValue()) || isValueValid());
    }

    /**
     * Custom rows show their value, checkbox rows show their id once a value is set, and the other
     * rows show their title. A null value leaves the previous text.
     */
    private void updateLabel() {
        if (isCustom()) {
            if (getValue() != null) {
                valueLabel.setText(getValue());
            }
        } else if (checkBoxMode) {
            if (getValue() != null) {
                valueLabel.setText(getId());
            }
        } else {
            valueLabel.setText(getTitle());
        }
        valueLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Decides whether a typed custom value is acceptable; rows without one accept anything.
     */
    public interface RowValidator {
        boolean validate(String value);
    }
}

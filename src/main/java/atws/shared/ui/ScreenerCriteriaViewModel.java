package atws.shared.ui;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import atws.shared.util.BaseUIUtil;

import control.Record;

import app.ids.AttrIds;

import common.ILogger;

import utils.TaggedLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Base abstract class for views showing the change values and the state of a record.
 */
public abstract class ScreenerCriteriaViewModel {

    /**
     * The default text color of the change values
     */
    public final int defaultColor;

    /**
     * getLogTag() is called while the base class is still being built, before any subclass field
     * is assigned, so it must not depend on subclass fields.
     */
    public final ILogger logger = new TaggedLogger(getLogTag() + "@" + hashCode());

    public ILogger getLogger() {
        return logger;
    }

    /**
     * Background of the state views saved before a state with its own styling was applied
     */
    public Drawable defaultBackground;

    public final int backgroundColorState1;

    public final int textColorState6;
    public final int textColorState5;

    public final int backgroundColorState5;

    public final int highlightColor;

    /**
     * -1 means nothing is bound yet. It is not an active state, so the first bind into state 1, 5
     * or 6 saves the view's own colors first.
     */
    public int currentState = -1;

    /**
     * Theme colors are read once here; a theme change needs a new instance.
     */
    public ScreenerCriteriaViewModel(View view) {
        defaultColor = BaseUIUtil.getThemeColor(view.getContext(), AttrIds.defaultTextColor);
        highlightColor = BaseUIUtil.getThemeColor(view.getContext(), AttrIds.highlightTextColor);
        backgroundColorState1 = BaseUIUtil.getThemeColor(view.getContext(), AttrIds.state1Background);
        textColorState6 = BaseUIUtil.getThemeColor(view.getContext(), AttrIds.state6TextColor);
        textColorState5 = BaseUIUtil.getThemeColor(view.getContext(), AttrIds.state5TextColor);
        backgroundColorState5 = BaseUIUtil.getThemeColor(view.getContext(), AttrIds.state5Background);
    }

    public abstract String getLogTag();

    /**
     * Binds the record using the color code derived from it.
     */
    public void bind(Record record) {
        bindWithState(record, BaseUIUtil.getColorCode(record, record.getState(), false));
    }

    /**
     * The TextViews which show the record's change value
     */
    public abstract List getLeftViews();

    /**
     * The TextViews which show the record's change percent value
     */
    public abstract List getRightViews();

    /**
     * The TextViews which displays the text version of the state
     */
    public abstract List getStateViews();

    /**
     * States 1, 5 and 6 get their own text color and background.
     */
    public final boolean isActiveState(int state) {
        return state == 1
                || state == 6
                || state == 5;
    }

    /**
     * Override to set formatted text to TextView. Uses BIDI symbols wrapped.
     */
    public void setFormattedText(TextView view, CharSequence text) {
        view.setText(BaseUIUtil.wrapBidi(text));
    }

    /**
     * Override to set text as value for TextView
     */
    public void setValueText(TextView view, CharSequence text) {
        view.setText(BaseUIUtil.wrapBidi(text));
    }

    /**
     * Override to set text if it differs
     */
    public void setTextIfChanged(TextView view, CharSequence text) {
        if (!view.getText().equals(text)) {
            view.setText(BaseUIUtil.wrapBidi(text));
        }
    }

    /**
     * Text color of the left views
     */
    public static void applyNormalTextColor(int color, TextView textView) {
        textView.setTextColor(color);
    }

    /**
     * Text color of the right views
     */
    public static void applyHighlightTextColor(int color, TextView textView) {
        textView.setTextColor(color);
    }

    public final void setFieldText(CharSequence text, TextView field) {
        setFormattedText(field, text);
    }

    public final void setFieldValue(String text, TextView field) {
        setValueText(field, text);
    }

    public final void setStateText(CharSequence text, Record record, TextView field) {
        setTextIfChanged(field, BaseUIUtil.getSuffixedText(text, record.getSuffix()));
    }

    /**
     * The parameter shadows the field: currentState is the new state and this.currentState is the
     * one applied before. Leaving an active state restores the saved text colors and background.
     * Entering one from an inactive state saves them before they are overwritten.
     */
    public final void applyStateStyle(int currentState, TextView field) {
        boolean fallingIntoDead = isActiveState(this.currentState) && !isActiveState(currentState);
        if (fallingIntoDead) {
            field.setTextColor(defaultTextColors);
            field.setBackground(defaultBackground);
        } else {
            if (!isActiveState(this.currentState) && isActiveState(currentState)) {
                defaultTextColors = field.getTextColors();
                defaultBackground = field.getBackground();
            }
            // State 1 keeps the saved text colors and state 6 keeps the saved background, so both
            // rely on the snapshot taken above.
            if (currentState == 1) {
                field.setTextColor(defaultTextColors);
                field.setBackground(new ColorDrawable(backgroundColorState1));
            } else if (currentState == 5) {
                field.setTextColor(textColorState5);
                field.setBackground(new ColorDrawable(backgroundColorState5));
            } else if (currentState == 6) {
                field.setTextColor(textColorState6);
                field.setBackground(defaultBackground);
            }
        }
    }

    /**
     * Colors used to restore Text Color when it's reused from state to different one
     */
    public ColorStateList defaultTextColors;

    /**
     * Sets the views attached to this object according to the state value and row values
     */
    public void bindWithState(Record record, int state) {
        // Both calls compare against the previous state kept in currentState, so it must be
        // assigned last.
        updateViews(record, state);
        applyState(record, state);
        currentState = state;
    }

    /**
     * Updates the texts of the views from the row<br/>
     * Does NOT set color here
     */
    public void updateViews(Record record, int colorCode) {
        updateStateViews(record, colorCode);
        updateTextFields(record);
    }

    /**
     * By row value switches state color
     */
    public void applyState(Record record, int state) {
        applyStateColors(state);
        updateTextColor(record);
    }

    /**
     * Applies the color of text for the given colorCode
     */
    public void applyStateColors(int colorCode) {
        // Restyling is skipped when the state is unchanged. This is only correct while
        // currentState holds the last state bound.
        if (currentState != colorCode) {
            getStateViews().forEach(textView -> applyStateStyle(colorCode, (TextView) textView));
        }
    }

    public CharSequence formatValue(int colorCodeId, String value) {
        // A null value gives an empty text rather than a styled symbol.
        return value != null ? BaseUIUtil.getStyledSymbol(colorCodeId, value) : "";
    }

    public void updateStateViews(Record record, int colorCode) {
        CharSequence newText = formatValue(colorCode, record.getStateText());
        // Only views whose plain text differs are rewritten. Spans from the styled symbol are
        // ignored by the comparison.
        getStateViews().stream().filter(textView -> textDiffersFromSequence(newText, (TextView) textView)).forEach(textView -> setStateText(newText, record, (TextView) textView));
    }

    public void updateTextFields(Record record) {
        String criteriaEquityText = record.getChangeText();
        // Left views show the change text with the record's suffix appended.
        CharSequence criteria = BaseUIUtil.getSuffixedText(criteriaEquityText, record.getSuffix());
        getLeftViews().stream().filter(textView -> textDiffers(criteriaEquityText, (TextView) textView)).forEach(textView -> {
            setFieldText(criteria, (TextView) textView);
        });

        // Right views get the percent text with a leading "+" when it starts with a digit.
        String equity = prefixDigits(record.getChangePercentText());

        getRightViews().stream().filter(textView -> textDiffersFromString(equity, (TextView) textView)).forEach(textView -> {
            setFieldValue(equity, (TextView) textView);
        });
    }

    /**
     * For example, "1.25%" becomes "+1.25%", while "-0.5%", null and "" are returned unchanged.
     */
    public String prefixDigits(String value) {
        if (value != null && !value.isEmpty() && Character.isDigit(value.charAt(0))) {
            return "+" + value;
        }
        return value;
    }

    public void updateTextColor(Record record) {
        // A negative change colors both left and right views with the highlight color; otherwise
        // both use the default color.
        applyTextColors(BaseUIUtil.isNegative(record.getChangeText()) ? highlightColor : defaultColor);
    }

    /**
     * Apply the color on the left and right TextViews
     */
    public void applyTextColors(int color) {
        getLeftViews().forEach(textView -> applyNormalTextColor(color, (TextView) textView));
        getRightViews().forEach(textView -> applyHighlightTextColor(color, (TextView) textView));
    }

    public static boolean textDiffers(String text, TextView view) {
        return !view.getText().equals(text);
    }

    public static boolean textDiffersFromString(String text, TextView view) {
        return !view.getText().equals(text);
    }

    public static boolean textDiffersFromSequence(CharSequence text, TextView view) {
        // Compares via toString so that spans on either side don't make equal texts differ.
        return !view.getText().toString().equals(text.toString());
    }

    /**
     * Returns an empty list for a null array and drops null entries, so callers can pass views
     * that a layout may not contain.
     */
    public static List toNonNullList(TextView... array) {
        List list = new ArrayList();
        if (array != null) {
            for (TextView next : array) {
                if (next != null) {
                    list.add(next);
                }
            }
        }
        return list;
    }
}

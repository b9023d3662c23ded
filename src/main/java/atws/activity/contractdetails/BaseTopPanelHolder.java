package atws.activity.contractdetails;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import atws.app.R;

/**
 * The top of a contract screen (its header): the colours its values are shown in. A frozen value
 * (the market is closed, the last one stays) and a delayed one each get their own background; a
 * suspended contract's text is grey; a change is green when positive and red when negative.
 */
public class BaseTopPanelHolder {
    public final Context context;
    public final int defaultTextColor;
    public final int frozenTextColor;
    public final int delayedTextColor;
    public final int suspendedTextColor;
    public final int positiveTextColor;
    public final int negativeTextColor;
    public final int defaultBackgroundColor;
    public final int frozenBackgroundColor;
    public final int delayedBackgroundColor;

    public BaseTopPanelHolder(Context context) {
        this.context = context;
        defaultTextColor = color(R.color.top_panel_text);
        frozenTextColor = color(R.color.top_panel_frozen_text);
        delayedTextColor = color(R.color.top_panel_delayed_text);
        suspendedTextColor = color(R.color.top_panel_suspended_text);
        positiveTextColor = color(R.color.top_panel_positive_text);
        negativeTextColor = color(R.color.top_panel_negative_text);
        defaultBackgroundColor = Color.TRANSPARENT;
        frozenBackgroundColor = color(R.color.top_panel_frozen_background);
        delayedBackgroundColor = color(R.color.top_panel_delayed_background);
    }

    private int color(int id) {
        return context != null ? ContextCompat.getColor(context, id) : Color.GRAY;
    }

    /** The colour of a value: grey when suspended, the delayed colour when delayed, else by its sign. */
    public int pickColor(boolean suspended, boolean delayed, String text) {
        if (suspended) {
            return suspendedTextColor;
        }
        if (delayed) {
            return delayedTextColor;
        }
        if (text != null && text.startsWith("-")) {
            return negativeTextColor;
        }
        if (text != null && text.startsWith("+")) {
            return positiveTextColor;
        }
        return defaultTextColor;
    }

    /** Whether the panel reacts to taps. */
    public boolean isEnabled() {
        return true;
    }
}

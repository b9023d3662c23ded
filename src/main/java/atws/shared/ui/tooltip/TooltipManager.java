package atws.shared.ui.tooltip;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Builds the tooltips of the app by their type.
 */
public class TooltipManager {

    private static TooltipManager s_instance;

    public static void init() {
        if (s_instance == null) {
            s_instance = new TooltipManager();
        }
    }

    public static TooltipManager getInstance() {
        init();
        return s_instance;
    }

    /**
     * The tooltip of type next to its anchor as gravity says, or null when the user has seen it.
     */
    public Tooltip create(Context context, TooltipType type, int gravity) {
        if (type == null || !type.shouldBeShown()) {
            return null;
        }
        CharSequence text = type.textRes() != 0 ? context.getString(type.textRes()) : null;
        return new TextTooltip(context, null, text, gravity, TextTooltip.HighlightMode.NONE, type, false);
    }

    public Tooltip createTooltip(Context context, TooltipType type, int gravity) {
        return create(context, type, gravity);
    }

    /**
     * Shows a hint view of the screen over anchor (a bar's items): it closes on a tap or by itself
     * after a while. A null hint shows nothing.
     */
    public static void show(ViewGroup anchor, View hint) {
        if (hint == null) {
            return;
        }
        Runnable hide = () -> hint.setVisibility(View.GONE);
        hint.setVisibility(View.VISIBLE);
        hint.setOnClickListener(v -> hide.run());
        hint.postDelayed(hide, HINT_SHOW_MILLIS);
    }

    private static final long HINT_SHOW_MILLIS = 5000;
}

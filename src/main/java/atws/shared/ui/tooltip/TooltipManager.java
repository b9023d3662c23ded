package atws.shared.ui.tooltip;

import android.content.Context;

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
}

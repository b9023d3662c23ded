package utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The content descriptions that test automation reads, by the visible title of the row they
 * describe (settings rows get theirs from here in AQA mode).
 */
public final class TooltipTexts {

    public static final Map<String, String> tooltips = new HashMap<>();

    private TooltipTexts() {
    }

    public static void clear() {
        tooltips.clear();
    }
}

/*
 * Loads per-theme cell colours from a JSON config into a light map and a dark map keyed by colour
 * ID, and serves them through a static instance set by initialize. Each theme object's ID chooses
 * the map, and its D array holds entries with an ID and optional fg, bg and border colour strings.
 * getColors picks the map from whether the context uses a dark theme.
 */
package theme;

import common.StringUtils;

import android.content.Context;
import android.graphics.Color;

import atws.shared.util.ThemeUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Logger;

public class ThemeConfig {
    public final Map lightColors = new HashMap();
    public final Map darkColors = new HashMap();
    public static ThemeConfig instance;

    public static class ThemeColors {
        /** A cell's background when it isn't coloured: the theme's own background shows through. */
        public static final int DEFAULT_BACKGROUND = Color.TRANSPARENT;
        /** A panel's own background (the impact ticket's price bar): a plain light grey. */
        public static final int PANEL_BACKGROUND = 0xFFF2F2F2;

        public Integer foreground;
        public Integer background;
        public Integer border;

        /**
         * optString yields an empty string for a missing key, so an absent colour leaves its field
         * null; a string that Color.parseColor cannot read throws IllegalArgumentException out of
         * the constructor.
         */
        public ThemeColors(JSONObject object) {
            String fg = object.optString("fg");
            String bg = object.optString("bg");
            String border = object.optString("border");
            if (StringUtils.isNotEmpty(fg)) {
                foreground = Color.parseColor(fg);
            }
            if (StringUtils.isNotEmpty(bg)) {
                background = Color.parseColor(bg);
            }
            if (StringUtils.isNotEmpty(border)) {
                this.border = Color.parseColor(border);
            }
        }

        public Integer getBackground() {
            return background;
        }

        public Integer getBorder() {
            return border;
        }

        public Integer getForeground() {
            return foreground;
        }
    }

    public ThemeConfig(String configJson) throws JSONException {
        // A missing themes array throws JSONException. Theme IDs other than light or dark,
        // compared ignoring case, are skipped, and a repeated theme ID merges into the same map.
        JSONArray themeArray = new JSONObject(configJson).getJSONArray("themes");
        for (int i = 0; i < themeArray.length(); i++) {
            JSONObject currentTheme = themeArray.getJSONObject(i);
            if ("light".equalsIgnoreCase(currentTheme.optString("ID"))) {
                parseColors(currentTheme.optJSONArray("D"), lightColors);
            } else if ("dark".equalsIgnoreCase(currentTheme.optString("ID"))) {
                parseColors(currentTheme.optJSONArray("D"), darkColors);
            }
        }
    }

    public static ThemeConfig getInstance() {
        return instance;
    }

    /**
     * Any failure, including a bad colour string, is logged and swallowed, leaving instance as it
     * was, or null if it was never set.
     */
    public static void initialize(String configJson) {
        try {
            instance = new ThemeConfig(configJson);
        } catch (Throwable e) {
            Logger.error("QuoteInfoPermissionDescriptor.initialize failed", e);
        }
    }

    /**
     * Returns null when the ID has no entry for the current theme.
     */
    public ThemeColors getColors(String param, Context context) {
        Map targetMap;
        if (ThemeUtil.isDarkTheme(context)) {
            targetMap = darkColors;
        } else {
            targetMap = lightColors;
        }
        return (ThemeColors) targetMap.get(param);
    }

    /**
     * A null array, from a theme without D, adds nothing; entries without an ID are skipped, and a
     * later entry with the same ID replaces the earlier one.
     */
    public final void parseColors(JSONArray colorsArray, Map targetMap) throws JSONException {
        if (colorsArray != null) {
            for (int i = 0; i < colorsArray.length(); i++) {
                JSONObject element = colorsArray.getJSONObject(i);
                if (element.has("ID")) {
                    targetMap.put(element.getString("ID"), new ThemeColors(element));
                }
            }
        }
    }

}

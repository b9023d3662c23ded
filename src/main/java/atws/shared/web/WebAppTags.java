package atws.shared.web;

import control.AppType;

/**
 * The tag a web tool page is opened with: it names the app flavour that opens it (the page adapts
 * to the regular or the impact app).
 */
public class WebAppTags {
    public static final WebAppTags instance = new WebAppTags();

    public String tag() {
        return AppType.currentApp().name().toLowerCase(java.util.Locale.ROOT);
    }
}

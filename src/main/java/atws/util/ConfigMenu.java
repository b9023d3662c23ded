package atws.util;

/**
 * A screen's page menu, under its title.
 */
public class ConfigMenu {
    public final String title;

    public ConfigMenu(String title) {
        this.title = title;
    }
}

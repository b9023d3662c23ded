package atws.shared.activity.config;

/**
 * An activity that hosts settings screens: how its frame is set up (navigation graph, settings
 * toolbar, quick search, menu button).
 */
public interface ConfigHost {

    boolean usesNavigationGraph();

    boolean usesSettingsToolbar();

    boolean allowsQuickSearch();

    boolean showsMenuButton();
}

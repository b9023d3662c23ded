package atws.activity.main;

/**
 * A screen with a navigation drawer that can run an action once its drawer has closed (a link chosen in the drawer
 * opens after the drawer's animation).
 */
public interface DrawerCloseAware {
    void runAfterDrawerClosed(Runnable action);
}

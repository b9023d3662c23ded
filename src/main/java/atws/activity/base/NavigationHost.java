/*
 * Host that reports navigation visibility, takes change and reset calls, and may supply a title.
 */
package atws.activity.base;

public interface NavigationHost extends ShowFlagsProvider {

    boolean isNavigationVisible();
    void onNavigationChanged();

    default String getNavigationTitle() {
        return null;
    }

    void onNavigationReset();

}

package atws.activity.login;

import android.view.View;

/**
 * The view of a login page that holds its content: the page's content placeholder when its layout has one, else
 * the page's root (window insets go to it).
 */
public final class LoginViewResolver {

    private LoginViewResolver() {
    }

    public static View resolve(View contentPlaceholder, View root) {
        return contentPlaceholder != null ? contentPlaceholder : root;
    }
}

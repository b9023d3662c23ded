package app.nav;

import android.os.Bundle;

/** A screen that opens another page in place, as a fragment of its own (the main screen, RootContainerActivity). */
public interface ActivityNavigator {
    void openScreen(Class<?> fragmentClass, Bundle bundle);
}

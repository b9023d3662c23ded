package app.lifecycle;

import com.google.firebase.FirebaseAppLifecycleListener;
import com.google.firebase.FirebaseOptions;

/**
 * Implements FirebaseAppLifecycleListener with a deletion callback that does nothing.
 */
public final class AppLifecycleListener implements FirebaseAppLifecycleListener {
    @Override
    public void onDeleted(String firebaseAppName, FirebaseOptions options) {
    }
}

package app.lifecycle;

import com.google.firebase.FirebaseAppLifecycleListener;

/**
 * Declares no members of its own and only marks the class as a FirebaseAppLifecycleListener.
 */
public final class AppLifecycleListener implements FirebaseAppLifecycleListener {
}

package dispatch;

/**
 * The platform's hand-over of tasks to the application: the host that takes them (the main
 * thread) and whether the application is in the foreground to run them now.
 */
public class Dispatcher {

    private static DispatcherHost s_host;
    private static boolean s_background;

    public static synchronized void setHost(DispatcherHost host) {
        s_host = host;
    }

    public static synchronized void onBackground() {
        s_background = true;
    }

    public static synchronized void onForeground() {
        s_background = false;
    }

    /** The platform shuts down: the host goes with it. */
    public static synchronized void destroy() {
        s_host = null;
    }
}

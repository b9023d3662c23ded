package dispatch;

/**
 * Where the Dispatcher hands its tasks: the application's main thread while it is enabled and active.
 */
public interface DispatcherHost {
    boolean isEnabled();

    boolean isActive();

    void post(Runnable task);
}

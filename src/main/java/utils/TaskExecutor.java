package utils;

/** Runs tasks on a thread of its own choosing (the login screen hands in its UI thread). */
public interface TaskExecutor {
    void post(Runnable task);
}

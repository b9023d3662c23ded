package threads;

/** A thread with a name of its own, so that it shows under that name in logs and thread dumps. */
public class NamedThread extends Thread {
    public NamedThread(Runnable runnable, String name) {
        super(runnable, name);
    }
}

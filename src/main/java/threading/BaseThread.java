package threading;

/** A named thread that runs its loop and hands an error thrown out of it to onError. */
public abstract class BaseThread extends Thread {

    public BaseThread(String name) {
        super(name);
        setUncaughtExceptionHandler((thread, e) -> onError(e));
    }

    public abstract void onError(Throwable e);

    /** The thread's work, until it stops running. */
    public abstract void runLoop();

    @Override
    public void run() {
        runLoop();
    }

    /** A thread runs until it is interrupted (that is how it is stopped). */
    public boolean isRunning() {
        return !isInterrupted();
    }
}

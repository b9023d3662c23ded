package threading;

/** A named thread that hands an error thrown out of its run to onError. */
public abstract class BaseThread extends Thread {

    public BaseThread(String name) {
        super(name);
        setUncaughtExceptionHandler((thread, e) -> onError(e));
    }

    public abstract void onError(Throwable e);
}

/*
 * Holds one process-wide error handler in a static field. Each notifyHandler call runs that
 * handler on a new thread, so the caller never waits for it.
 */
package fix.message;

public abstract class FixErrorHandler {

    public static interface ErrorHandler {
        public void handleError();
    }

    public static ErrorHandler handler;

    public static void setHandler(ErrorHandler errorHandler) {
        handler = errorHandler;
    }

    public static ErrorHandler getHandler() {
        return handler;
    }

    public static void notifyHandler() {
        if (handler != null) {
            (new Thread("FixErrorHandler.notify") {
                @Override
                public void run() {
                    getHandler()
                        .handleError();
                }

            }).start();
        }
    }
}

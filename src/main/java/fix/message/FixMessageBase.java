/*
 * Sends FixUtils error notifications to FixErrorHandler, which runs any registered handler on its
 * own thread.
 */
package fix.message;

import com.connection.fix.FixUtils;

public abstract class FixMessageBase extends FixUtils {

    @Override
    public void notifyError() {
        FixErrorHandler.notifyHandler();
    }
}

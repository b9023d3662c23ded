/*
 * Test hook, registered on the active connection's response processor, that rewrites the first
 * response of message type "d" into an order-creation error and feeds it back for processing. It
 * removes itself first, so each registration acts once, and it posts a confirmation toast through
 * runOnUiThread.
 */
package atws.activity.base;

import connection.ConnectionSettings;

import android.app.Activity;
import android.widget.Toast;

import control.ControlRegistry;

import fields.FieldDefs;

import fix.message.AbstractIntToStringMap;
import fix.message.ServerResponse;

public class OrderSubmitInterceptor implements ConnectionSettings.MarketDataListener {
    private final Activity activity;

    public OrderSubmitInterceptor(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows toast after interception
     */
    private static void showInterceptedToast(Activity activity) {
        Toast.makeText(activity, "Order Entry submit response intercepted.", Toast.LENGTH_SHORT).show();
    }


    @Override
    public Boolean intercept(String messageType, String market, ServerResponse serverResponse) {
        // Other message types get null and pass through unchanged; only type "d" is rewritten.
        if ("d".equals(messageType)) {
            // remove this interceptor after the first intercepted response
            ControlRegistry.getInstance().getActiveConnectionHandler().getResponseProcessor().removeInterceptor(this);

            // replace server response fields with failed order error
            AbstractIntToStringMap fields = serverResponse.getFields();

            // The error fields are written into the existing response in place: fixed error code,
            // status 0 and a fixed funds message.
            fields.putObject(FieldDefs.ERROR_CODE.getId(), "order_cannot_be_created");

            fields.putLong(FieldDefs.ERROR_STATUS.getId(), 0L);
            fields.putObject(FieldDefs.ERROR_TEXT.getId(), "There is not enough funds to place the order.");

            // The edited response is reprocessed; because this interceptor was removed above, it
            // does not catch the response a second time.
            ControlRegistry.getInstance().getActiveConnectionHandler().getResponseProcessor().processResponse(serverResponse);
            activity.runOnUiThread(() -> showInterceptedToast(activity));
            return Boolean.TRUE;
        }
        return null;
    }
}

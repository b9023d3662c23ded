package atws.shared.util;

import android.os.Bundle;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Logger;

/**
 * The direct-debit request a screen opens on (RequestSelection) and its place in a screen's
 * arguments.
 */
public class AppUtils {
    private static final String REQUEST_SELECTION = "atws.directdebit.request_selection";

    /** A direct-debit request picked for authorization: its account, its id and the details the user chose with it. */
    public static class RequestSelection implements Serializable {
        private final String m_accountId;
        private final String m_requestId;
        private final String m_selectionDetails;

        public RequestSelection(String accountId, String requestId, String selectionDetails) {
            m_accountId = accountId;
            m_requestId = requestId;
            m_selectionDetails = selectionDetails;
        }

        public String getAccountId() {
            return m_accountId;
        }

        public String getRequestId() {
            return m_requestId;
        }

        public String getSelectionDetails() {
            return m_selectionDetails;
        }
    }

    public static void putRequestSelection(Bundle args, RequestSelection selection) {
        args.putSerializable(REQUEST_SELECTION, selection);
    }

    /** The selection the arguments carry, or null (the screen then lists all requests). */
    public static RequestSelection requestSelectionFrom(Bundle args) {
        return args != null ? (RequestSelection) args.getSerializable(REQUEST_SELECTION) : null;
    }

    /**
     * The request that a direct-debit link names in its data parameter (a JSON object: accountId,
     * requestId, selectionDetails), or null when the data names none.
     */
    public static RequestSelection accountFor(String startupData) {
        if (startupData == null) {
            return null;
        }
        try {
            JSONObject data = new JSONObject(startupData);
            return new RequestSelection(data.getString("accountId"), data.getString("requestId"), data.optString("selectionDetails", null));
        } catch (JSONException e) {
            Logger.err("AppUtils.accountFor: no direct-debit request in the link's data: " + e.getMessage());
            return null;
        }
    }
}

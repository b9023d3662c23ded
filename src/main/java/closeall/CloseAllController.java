package closeall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import atws.activity.closeallpositions.CloseAllPositionsActivity;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;

import closeallmodel.CloseAllRequests;
import closeallmodel.CloseAllStatus;

import commands.BaseCommand;

import control.ControlRegistry;

import dialogs.CloseAllErrorDialog;

import fix.message.FixMessage;
import fix.message.ServerResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import resources.ResourceStrings;

/**
 * The close-all-positions screen's subscription: asks the server how many positions the account has
 * to close (the status that shows the preview button), sends the screen's preview and submit
 * requests (CloseAllRequests), shows the preview's closing orders (dialog 110) whose confirmation
 * submits them, and a refusal's text (dialog 113). A submit that went through closes the screen.
 */
public class CloseAllController extends BaseSubscription {
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private CloseAllStatus m_status;
    private boolean m_previewPending;
    private JSONArray m_previewOrders = new JSONArray();

    public CloseAllController(SubscriptionKey key) {
        super(key);
    }

    @Override
    public void onSubscribe() {
        submitRequest(CloseAllRequests.createStatus());
    }

    public CloseAllStatus getCostReportStatus() {
        return m_status;
    }

    /** A preview is asked (or waits for the storage permission) and not answered yet. */
    public boolean isConfirmationRequired() {
        return m_previewPending;
    }

    public void setPreviewPending(boolean pending) {
        m_previewPending = pending;
    }

    public void submitRequest(FixMessage request) {
        ControlRegistry.getInstance().sendMessage(request, new BaseCommand() {
            @Override
            public void onResponse(JSONObject json, ServerResponse response) {
                m_handler.post(() -> onAnswer(json != null ? json : new JSONObject()));
            }

            @Override
            public void onMessage(String message) {
                m_handler.post(() -> showError(message));
            }
        });
    }

    private void onAnswer(JSONObject json) {
        if (json.has("error")) {
            showError(json.optString("error"));
            return;
        }
        m_status = new CloseAllStatus(json.optInt("positions"));
        if (getActivity() instanceof CloseAllCallback) {
            ((CloseAllCallback) getActivity()).onStatusUpdate(m_status);
        }
        String mode = json.optString("mode");
        if (CloseAllRequests.PREVIEW.equals(mode)) {
            m_previewPending = false;
            m_previewOrders = json.optJSONArray("orders") != null ? json.optJSONArray("orders") : new JSONArray();
            showDialog(110, null);
        } else if (CloseAllRequests.SUBMIT.equals(mode) && getActivity() != null) {
            Toast.makeText(getActivity(), ResourceStrings.getString(R.string.close_all_placed, json.optInt("placed")), Toast.LENGTH_LONG).show();
            getActivity().finish();
        }
    }

    private void showError(String text) {
        m_previewPending = false;
        Bundle args = new Bundle();
        args.putString("cap_error_message", text);
        showDialog(113, args);
    }

    private void showDialog(int id, Bundle args) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.showDialog(id, args);
        }
    }

    /** The closing orders of the last preview, one line each; OK places them. */
    public Dialog createPreviewDialog() {
        Activity activity = getActivity();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < m_previewOrders.length(); i++) {
            JSONObject o = m_previewOrders.optJSONObject(i);
            text.append(o.optString("side")).append(' ').append(o.optString("quantity")).append(' ')
                    .append(o.optString("symbol")).append(' ').append(o.optString("orderType")).append('\n');
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(ResourceStrings.getString(R.string.CLOSE_ALL_POSITIONS));
        if (m_previewOrders.length() == 0) {
            return builder.setMessage(ResourceStrings.getString(R.string.close_all_nothing))
                    .setPositiveButton(ResourceStrings.getString(R.string.OK), null).create();
        }
        return builder.setMessage(text.toString().trim())
                .setPositiveButton(ResourceStrings.getString(R.string.SUBMIT_ORDER), (DialogInterface dialog, int which) -> {
                    if (activity instanceof CloseAllPositionsActivity) {
                        ((CloseAllPositionsActivity) activity).submitCloseAll();
                    }
                })
                .setNegativeButton(ResourceStrings.getString(R.string.CANCEL), null).create();
    }

    public Dialog createSubmitDialog(Activity activity, Bundle args) {
        CloseAllErrorDialog dialog = new CloseAllErrorDialog(activity);
        dialog.setErrorMessage(args != null ? args.getString("cap_error_message", "") : "");
        return dialog;
    }
}

/*
 * Runs the close-all-positions screen. onCreateContent wires the toolbar and buttons, builds a
 * CloseAllTimes helper from order and cancel times saved in the bundle, and shows the cost report
 * button when the controller's status is visible. The CloseAllController comes from
 * getSubscription, which reuses a retained instance across recreation. It receives preview and
 * submit requests built from the PreviewRequest of m_times, and its status updates show or hide
 * the cost report button. requestPreviewWithCostReport checks storage permission first, and
 * onPermissionResult retries it once permission is granted. Lifecycle hooks refresh, pause and
 * stop m_times, and onSaveCustomState writes the two times under the same keys that
 * onCreateContent reads.
 */
package atws.activity.closeallpositions;

import app.attrs.SubscriptionManager;

import dialogs.CloseAllErrorDialog;

import closeall.CloseAllCallback;
import closeall.CloseAllController;
import closeall.CloseAllTimes;

import closeallmodel.CloseAllStatus;
import closeallmodel.CloseAllRequests;
import closeallmodel.PreviewRequest;

import account.Account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import atws.activity.base.BaseActivity;
import atws.shared.activity.base.ActivityResultHandler;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.ui.TwsToolbar;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.PermissionsManager;

import control.ControlRegistry;

import resources.ResourceStrings;

import utils.Logger;
import utils.PrivacyModeSnackbar;

/**
 * Close all positions-wise activity.
 */
public class CloseAllPositionsActivity extends BaseActivity implements CloseAllCallback, ConfigMenuListener {

    /**
     * Created in onCreateContent. The lifecycle hooks null-check it, but onSaveCustomState,
     * previewCloseAll and submitCloseAll dereference it directly, so they depend on
     * onCreateContent having run first.
     */
    public CloseAllTimes m_times;
    /**
     * Lazily filled cache; read it through getSubscription, because it stays null until the first
     * call there.
     */
    public CloseAllController m_closeAllController;
    public View m_costReportBtn;

    /**
     * Bridge used by the handler from createRoRwSwitch to reach submitCloseAll on this activity.
     */
    public static void submitCloseAllStatic(CloseAllPositionsActivity closeAllPositionsActivity) {
        closeAllPositionsActivity.submitCloseAll();
    }

    public static void start(BaseActivity a) {
        Intent intent = new Intent(a, CloseAllPositionsActivity.class);
        ActivityResultHandler.start(a, intent, null);
    }

    @Override
    public boolean isAdjustResize() {
        return true;
    }

    @Override
    public void onCreateContent(Bundle state) {
        setContainerType(BaseActivity.ContainerType.COORDINATOR_LAYOUT);
        setContentView(2131624108);
        final View root = getContentView();
        View.OnClickListener backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationClick(v);
            }
        };
        final TwsToolbar topToolbar;
        if ((topToolbar = getPrimaryToolbar()) != null) {
            topToolbar.setTitleText(ResourceStrings.getString(2132083257));
            topToolbar.getNavigationView().setOnClickListener(backClickListener);
            topToolbar.setBackgroundColor(BaseUIUtil.getViewThemeColor(root, 2130969026));
            topToolbar.setBackButtonVisible(true);
        }
        root.findViewById(2131428243).setOnClickListener(backClickListener);
        root.findViewById(2131428244).setOnClickListener((new View.OnClickListener() {
            public void onClick(View view) {
                CloseAllPositionsActivity.this.onSecondaryClick(view);
            }
        }));
        m_costReportBtn = root.findViewById(2131428246);
        m_costReportBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CloseAllPositionsActivity.this.onCostReportClick(view);
            }
        });
        // On a first launch both times stay null, so CloseAllTimes gets no prior values. On
        // recreation they come back from the keys that onSaveCustomState writes.
        String orderTime = null;
        String cancelTime = null;
        if (state != null) {
            orderTime = state.getString("atws.cap.order.time.extra");
            cancelTime = state.getString("atws.cap.order.cancel.time.extra");
        }
        m_times = new CloseAllTimes(this, (ViewGroup) root.findViewById(2131428543), orderTime, cancelTime);
        // This only makes the button visible. Hiding it later is left to onStatusUpdate.
        CloseAllStatus costReportStatus = getSubscription().getCostReportStatus();
        if (costReportStatus != null && costReportStatus.isVisible()) {
            m_costReportBtn.setVisibility(View.VISIBLE);
        }
        // Because of the state == null check, dialog 163 appears only on a fresh creation and not
        // after recreation, and only when the current account passes Account.isIbkrEuAccount.
        if (state == null && Account.isIbkrEuAccount(ControlRegistry.getInstance().getCurrentAccount()))
            showDialog(163);
        new PrivacyModeSnackbar().showInActivity(this, m_costReportBtn);
    }

    private void onCostReportClick(View view) {
        requestPreviewWithCostReport();
    }

    private void onSecondaryClick(View v) {
        // The secondary button clears the subscription registry's selection, passing null.
        getSubscriptionRegistry().clearSelection(null);
    }

    private void onNavigationClick(View v) {
        CloseAllPositionsActivity.this.onBackPressed();
    }

    @Override
    public Boolean getLightStatusBarOverride() {
        return true;
    }

    @Override
    public void onResumeLogic() {
        super.onResumeLogic();
        if (m_times != null) {
            m_times.refresh();
        }
    }

    @Override
    public void onSaveCustomState(Bundle state) {
        super.onSaveCustomState(state);
        // These keys must match the ones onCreateContent reads; otherwise the restored times come
        // back null.
        state.putString("atws.cap.order.time.extra", m_times.getOrderTime());
        state.putString("atws.cap.order.cancel.time.extra", m_times.getCancelTime());
    }

    public boolean usesPrimaryToolbar() {
        return true;
    }

    @Override
    public void onPermissionResult(boolean granted) {
        // Retries only when permission was granted and the controller still requires confirmation.
        // runWhenReady defers the retry until the platform is ready.
        if (granted && getSubscription().isConfirmationRequired()) {
            BaseTwsPlatform.runWhenReady(new Runnable() {
                @Override
                public void run() {
                    requestPreviewWithCostReport();
                }
            });
        }
    }

    @Override
    public ActivityResultHandler createRoRwSwitch() {
        return new ActivityResultHandler(this) {
            @Override
            public boolean handleIntent(Activity a, Intent intent) {
                // When the base handler does not consume the intent, this submits close-all and
                // still reports the intent as handled, so this override always returns true.
                if (super.handleIntent(a, intent)) {
                    return true;
                }
                CloseAllPositionsActivity.submitCloseAllStatic(CloseAllPositionsActivity.this);
                return true;
            }

            @Override
            public String getLogTag() {
                return "CloseAllPositionsActivity.RoRwSwitchLogic";
            }
        };
    }

    @Override
    public CloseAllController getSubscription() {
        // A retained controller is preferred, so a recreated activity keeps its request state. A
        // new one keyed by closeAllKey is built only when nothing was retained.
        if (m_closeAllController == null) {
            m_closeAllController = (CloseAllController) getRetainedSubscription();
        }
        return m_closeAllController == null ?
                (m_closeAllController = new CloseAllController(getSubscriptionStatus()))
                : m_closeAllController;
    }

    @Override
    public BaseSubscription.SubscriptionKey getSubscriptionStatus() {
        return SubscriptionManager.closeAllKey;
    }

    @Override
    public int getHeaderLayoutRes() {
        return 2131625636;
    }

    public final void previewCloseAll() {
        // A null PreviewRequest from m_times silently skips the request; submitCloseAll behaves
        // the same way.
        PreviewRequest request = m_times.getPreviewRequest();
        if (request != null) {
            getSubscription().submitRequest(CloseAllRequests.createPreview(request));
        }
    }

    public final void submitCloseAll() {
        PreviewRequest request = m_times.getPreviewRequest();
        if (request != null) {
            getSubscription().submitRequest(CloseAllRequests.createSubmit(request));
        }
    }

    @Override
    public void onStatusUpdate(CloseAllStatus status) {
        // status is dereferenced, so callers must pass a non-null status. The button is set to
        // gone rather than invisible, so it frees its layout space.
        BaseUIUtil.setVisibleOrGone(m_costReportBtn, status.isVisible());
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        // The controller builds dialog 110 (preview) and dialog 113 (submit, given the dialog
        // args); every other id falls through to the base activity.
        switch (id) {
            case 110:
                return getSubscription().createPreviewDialog();
            case 113:
                return getSubscription().createSubmitDialog(this, args);
            default:
                return super.onCreateDialog(id, args);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (m_times != null) {
            m_times.pause();
        }
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog, Bundle b) {
        // For id 113 the bundle b is dereferenced, so it must be non-null whenever the dialog is a
        // CloseAllErrorDialog. A missing message falls back to "".
        if (id == 113 && dialog instanceof CloseAllErrorDialog) {
            ((CloseAllErrorDialog) dialog).setErrorMessage(b.getString("cap_error_message", ""));
        }
        super.onPrepareDialog(id, dialog, b);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (m_times != null) {
            m_times.stop();
        }
    }

    @Override
    public boolean isTransparent() {
        return true;
    }

    public void requestPreviewWithCostReport() {
        CloseAllController controller = getSubscription();
        // The pending flag is set before the permission check, so it stays true while only a
        // warning is logged. It is cleared just before the preview is sent.
        controller.setPreviewPending(true);
        if (!PermissionsManager.requestStoragePermissions(this)) {
            controller.setPreviewPending(false);
            previewCloseAll();
        } else {
            Logger.warning("CloseAllPositionsActivity.requestOrderPreviewWithIbkrEuCostReport: no external storage permission");
        }
    }
}

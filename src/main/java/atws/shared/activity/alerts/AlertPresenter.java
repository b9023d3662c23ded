/*
 * Drives an alert edit screen: the AlertView supplies the activity, extras and the
 * AlertSubscription controller, and createModel builds the AlertFields model on top of it.
 * initialize reads the alert id and seeds the model, onResume and bindAlert push the controller's
 * alert into the model and buttons, and saveState hands the model to the controller for later
 * restoration. Saving goes through onSave or toggleActive to saveWithLoad, which may wait for
 * alert names, then to doSave, validateAlert and the controller's saveAlert. The primary button
 * toggles activation, the secondary one reactivates a read-only alert and the extra view asks to
 * delete.
 */
package atws.shared.activity.alerts;

import common.StringUtils;

import app.ids.StringIds2;

import resources.ResourceStrings;

import account.Account;
import account.AllocationDataHolder;

import alerts.AccountProvider;

import atws.activity.alerts.AlertSubscription;

import alerts.AlertStatus;
import alerts.ConditionType;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.navigation.ServiceLocator;

import atws.shared.app.BaseTwsPlatform;
import atws.shared.persistent.PersistentSettings;
import atws.shared.ui.AlertDialogFragment;
import atws.shared.util.BaseUIUtil;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import telemetry.AlertsTelemetryManager;

import utils.Logger;
import utils.ResultCallback;

public abstract class AlertPresenter {
    public Button primaryButton;
    public Button secondaryButton;
    public View extraView;

    /**
     * A null id means a new alert; initialize turns an id of 0 into null, and isNew, updateButtons
     * and the delete and toggle paths all test this field.
     */
    public Long alertId;
    /**
     * sourceId and apiKey come from the AlertDataParcel in the launch extras and are passed along
     * with telemetry events.
     */
    public String sourceId;
    public String apiKey;

    public final AlertView view;
    public final AlertFields model;

    /**
     * Handles the delete confirmation dialog; initialize re-attaches it to a dialog fragment
     * restored under the same tag.
     */
    public final AlertDialogFragment.AlertDialogListener deleteListener = new AlertDialogFragment.AlertDialogListener() {
        @Override
        public void onDialogCancelled(int id, DialogInterface dialog) {

        }

        @Override
        public void onDialogButtonClicked(int id, DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // The alert is built before deletion so that its name is still available to the
                // callback passed to the controller.
                AccountProvider alert = model.buildAlert();
                getControllerOf(AlertPresenter.this).deleteAlert(getAlertIdOf(AlertPresenter.this), false, () -> {
                    deleteAlert(alert);
                });
            }
        }

        public final void deleteAlert(AccountProvider alert) {
            getControllerOf(AlertPresenter.this).onAlertDeleted(alert.getName());
            AlertsTelemetryManager.INSTANCE.sendAlertEvent("submit",
                    AlertsTelemetryManager.ActionType.Delete.getApiKey(), alert, AlertPresenter.this.getSourceId());
        }

        @Override
        public void onDialogDismissed(int id, DialogInterface dialog) {

        }
    };

    public AlertPresenter(AlertView view) {
        this.view = view;
        this.model = createModel(view);
    }

    /**
     * The primary button is ignored while the controller is busy; otherwise changes are discarded
     * and the screen closed first, and then activation is toggled.
     */
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (v == getPrimaryButton(AlertPresenter.this)) {
                if (!getControllerOf(AlertPresenter.this).isBusy()) {
                    runDiscard(AlertPresenter.this);
                    runToggle(AlertPresenter.this);
                }
            } else if (v == getSecondaryButtonOf(AlertPresenter.this)) {
                runReactivate(AlertPresenter.this);
            } else if (v == getExtraViewOf(AlertPresenter.this)) {
                showDeleteDialog();
            }
        }
    };

    /**
     * Read-only means triggered (by flag or by status) and not repeatable, or cancelled; a null
     * alert is not read-only. For example, a triggered alert that is repeatable stays editable.
     */
    public static boolean isReadOnly(AccountProvider alert) {
        return alert != null && ((((alert.isTriggered() || AlertStatus.getById(alert.getStatus()) == AlertStatus.TRIGGERED) &&
                !alert.isRepeatable()) || AlertStatus.getById(alert.getStatus()) == AlertStatus.CANCELLED));
    }

    public static boolean isCancelled(AccountProvider alert) {
        return alert != null && AlertStatus.getById(alert.getStatus()) == AlertStatus.CANCELLED;
    }

    /** The user may change the alert: a new one, or one that can be saved. */
    public static boolean isEditable(AccountProvider alert) {
        return canSave(alert);
    }

    /**
     * For a null (new) alert this is true, because a null alert is neither read-only nor checked
     * for conditions.
     */
    public static boolean canSave(AccountProvider alert) {
        return !isReadOnly(alert) && allConditionsSupported(alert);
    }

    /**
     * Every condition's type must equal the key of some supported ConditionType; an alert with no
     * conditions passes.
     */
    public static boolean allConditionsSupported(AccountProvider alert) {
        if (alert == null) {
            return true;
        }

        ConditionType[] availableArray = ConditionType.getAllSupportedTypes();
        for (int i = 0; i < alert.getConditions().size(); i++) {
            AccountProvider.AlertConditionItem condition = (AccountProvider.AlertConditionItem) alert.getConditions().get(i);
            if (Arrays.stream(availableArray).noneMatch(type -> matchesCondition(condition, type))) {
                return false;
            }
        }
        return true;
    }

    public static boolean matchesCondition(AccountProvider.AlertConditionItem condition, ConditionType type) {
        return type.key() == condition.getType();
    }

    /**
     * An alert that cannot be saved becomes the model's base alert, and a cancelled one hides the
     * delete view.
     */
    public final void updateStatus(AccountProvider alert) {
        if (!canSave(alert)) {
            model.setBaseAlert(alert);
        }

        if (isCancelled(alert)) {
            BaseUIUtil.setVisibleOrGone(extraView, false);
        }

        AlertsTelemetryManager.INSTANCE.setAlertStatus(alert);
    }

    /**
     * A new alert hides all three controls. In edit mode the delete view shows, the primary button
     * shows for editable alerts and the secondary one for read-only alerts, where it is enabled
     * only if all conditions are supported.
     */
    public void updateButtons() {
        final boolean editMode = alertId != null;
        AccountProvider alert = getController().getAlert();
        boolean readOnly = isReadOnly(alert);
        if (readOnly && secondaryButton != null) {
            secondaryButton.setEnabled(allConditionsSupported(alert));
        }

        BaseUIUtil.setVisibleOrGone(primaryButton, editMode && !readOnly);
        BaseUIUtil.setVisibleOrGone(secondaryButton, editMode && readOnly);
        BaseUIUtil.setVisibleOrGone(extraView, editMode);
    }

    public final void updateTitle(AccountProvider alert) {
        updateButtons();
        if (primaryButton != null) {
            primaryButton.setText(getTitle(alert));
        }
    }

    public void onPause() {
    }

    public final void resetDraft() {
        getController().clearDraft();
    }

    public abstract Button createSecondaryButton();

    public final void resetAndRefresh() {
        resetDraft();
        getController().reloadAlert();
    }

    public final void discardChanges() {
        model.discard();
        view.closeScreen();
    }

    /**
     * Only existing alerts can be deleted; the dialog cannot be cancelled by tapping outside, is
     * shown only from a FragmentActivity, and the tag lookup keeps a second copy from opening.
     */
    public void showDeleteDialog() {
        if (alertId != null) {
            AlertDialogFragment dialog = AlertDialogFragment.newInstance(
                    new AlertDialogFragment.Builder()
                            .requestCode(229)
                            .title(ResourceStrings.getString(StringIds2.delete_alert_title))
                            .message(ResourceStrings.getString(StringIds2.delete_alert_message))
                            .positiveText(ResourceStrings.getString(StringIds2.delete))
                            .negativeText(ResourceStrings.getString(StringIds2.cancel))
                            .autoDismiss(true));
            dialog.setCancelable(false);
            dialog.setListener(deleteListener);

            Activity activity = view.getActivity();

            if (activity instanceof FragmentActivity) {
                FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();

                if (fragmentManager.findFragmentByTag("DELETE_ALERT_DIALOG") == null) {
                    dialog.show(fragmentManager, "DELETE_ALERT_DIALOG");
                }
            }
        }
    }

    /**
     * Title and message are read before saving so that the success callback can report them; a new
     * alert starts with activation state true and an existing one passes null, and on failure the
     * draft is cleared and the alert reloaded.
     */
    public void onSave() {
        if (getController().isBusy()) {
            return;
        }

        discardChanges();

        final boolean isNew = isNew();

        AccountProvider alert = model.buildAlert();
        final String title = alert.getName();
        final String message = alert.getMessage();

        saveWithLoad(isNew ? true : null, () -> {
            saveAlert(isNew, title, message);
        }, this::resetAndRefresh);
    }

    /**
     * A new alert needs the existing alert names for the duplicate check, so while they are
     * missing the save waits for loadInitialData before continuing.
     */
    public final void saveWithLoad(final Boolean startActivationState, final Runnable onActivationChangeSuccess,
                                   final Runnable onActivationChangeFail) {
        if (isNew() && getController().getAlertNames() == null) {
            loadInitialData(() -> {
                continueSave(startActivationState, onActivationChangeSuccess, onActivationChangeFail);
            });
        } else {
            doSave(startActivationState, onActivationChangeSuccess, onActivationChangeFail);
        }
    }

    public final void continueSave(final Boolean startActivationState, final Runnable onActivationChangeSuccess,
                                   final Runnable onActivationChangeFail) {
        doSave(startActivationState, onActivationChangeSuccess, onActivationChangeFail);
    }

    /**
     * The id is null for a new alert. A validation error is reported and the failure callback
     * runs; otherwise the alert's email is stored in settings if none is stored yet, and the
     * controller saves it.
     */
    public final void doSave(final Boolean startActivationState, final Runnable onActivationChangeSuccess,
                             final Runnable onActivationChangeFail) {
        AccountProvider alert = model.buildAlert();
        alert.setId(alertId);

        String error = validateAlert(alert);

        if (StringUtils.isNotEmpty(error)) {
            reportError(error);

            if (onActivationChangeFail != null)
                onActivationChangeFail.run();
        } else {
            if (StringUtils.isEmpty(PersistentSettings.instance.getEmail())) {
                String email = alert.getEmail();

                if (StringUtils.isNotEmpty(email)) {
                    PersistentSettings.instance.setEmail(email);
                    Logger.log("Settings email updated", true);
                }
            }

            getController().saveAlert(isNew(), alert, false, startActivationState, onActivationChangeSuccess,
                    onActivationChangeFail);
        }
    }

    public void reportError(String error) {
        getController().showError(error);
    }

    /**
     * The model is made editable for a new alert, or when the controller already holds the alert.
     */
    public void onResume() {
        AlertState controller = getController();

        bindAlert(controller.getAlert());

        model.setEditable(alertId == null || controller.getAlert() != null);

        updateButtons();
    }

    /**
     * The id comes from the arguments, with saved state consulted only when the arguments gave 0;
     * after that, 0 means no id.
     */
    public void initialize(Bundle savedInstanceState) {
        final Bundle args = getArguments();

        alertId = args.getLong("atws.act.order.orderId", 0);

        if (savedInstanceState != null && alertId == 0L) {
            alertId = savedInstanceState.getLong(SAVE_ALERT_ID);
        }

        if (alertId == 0L) {
            alertId = null;
        }

        primaryButton = createPrimaryButton();
        secondaryButton = createSecondaryButton();
        extraView = createExtraView();

        if (primaryButton != null) {
            primaryButton.setOnClickListener(clickListener);
        }

        if (secondaryButton != null) {
            secondaryButton.setOnClickListener(clickListener);
        }

        if (extraView != null) {
            extraView.setOnClickListener(clickListener);
        }

        // All model seeding runs between updateGuard.begin and end, and the model is left
        // non-editable until onResume decides otherwise.
        model.updateGuard.begin();

        if (alertId != null) {
            model.enterEditMode();
        } else if (savedInstanceState == null) {
            String email = PersistentSettings.instance.getEmail();
            if (StringUtils.isNotEmpty(email)) {
                model.setDefaults("", email, false);
            }
        }

        AlertDataParcel data = getAlertData(args);

        // Launch data is applied only on first creation, with the account set when it is found and
        // not empty; after recreation, or without launch data, the model restores from the
        // controller instead.
        if (savedInstanceState == null && data != null) {
            Account account = AllocationDataHolder.findAccount(args.getString("atws.act.order.account"));
            if (account != null && !Account.isEmpty(account)) {
                model.setAccount(account);
            }
            model.applyAlertData(data);
        } else {
            model.restoreFrom(getController());
        }

        model.setEditable(false);
        model.updateGuard.end();

        sourceId = data != null ? data.getSourceId() : null;
        apiKey = data != null ? data.getApiKey() : null;

        // A delete dialog restored by the fragment manager gets this presenter's listener again.
        Activity activity = view.getActivity();
        if (activity instanceof FragmentActivity) {
            Fragment fr = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("DELETE_ALERT_DIALOG");
            if (fr instanceof AlertDialogFragment) {
                ((AlertDialogFragment) fr).setListener(deleteListener);
            }
        }
    }

    /**
     * The model stores its state and is attached to the controller, where initialize later
     * restores from it; the alert id is saved only in edit mode.
     */
    public void saveState(Bundle outState) {
        model.storeState();

        getController().attachModel(model);

        if (alertId != null) {
            outState.putLong(SAVE_ALERT_ID, alertId);
        }
    }

    /**
     * A new alert is always submittable, and an existing one only when the model reports
     * modifications.
     */
    public boolean isSubmittable() {
        return model.isModified() || isNew();
    }

    public final boolean isNew() {
        return alertId == null;
    }

    public final Bundle getArguments() {
        return view.getExtras();
    }

    public final AlertDataParcel getAlertData(final Bundle args) {
        return args.getParcelable("atws.activity.alerts.AlertData");
    }

    public void onClose() {
        // Submittable alerts ask whether to save their changes (showSaveChangesDialog). Otherwise the submission is recorded and a
        // telemetry event is sent if needed.
        if (isSubmittable()) {
            view.showSaveChangesDialog();
        } else {
            submitAction();
            AlertState controller = getController();
            if (controller != null) {
                AlertsTelemetryManager.INSTANCE.sendAlertEventIfNeeded(controller.getAlert(), getSourceId(), getApiKey());
            }
        }
    }

    /**
     * The back key is always consumed and routed to onClose; other keys are left to the caller.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onClose();
            return true;
        }

        return false;
    }

    /**
     * The view is notified before telemetry, and the submit event is sent only when there is
     * something to submit.
     */
    public void submitAction() {
        view.onSubmitted();

        if (isSubmittable()) {
            AlertState controller = getController();

            AlertsTelemetryManager.INSTANCE.sendAlertEvent("submit", getApiKey(),
                    controller != null ? controller.getAlert() : null, getSourceId(), true);
        }
    }

    public void reloadModel() {
        model.storeState();
    }

    public void rebaseModel() {
        model.setBaseAlert(model.buildAlert());
    }

    public void reloadAlert() {
        model.reload();
        bindAlert(getController().getAlert());
    }

    public abstract AlertFields createModel(AlertView view);

    public abstract String getTitle(AccountProvider alert);

    public abstract Button createPrimaryButton();

    public abstract View createExtraView();

    public static Button getPrimaryButton(AlertPresenter alertPresenter) {
        return alertPresenter.primaryButton;
    }

    public static Button getSecondaryButtonOf(AlertPresenter presenter) {
        return presenter.secondaryButton;
    }

    public static void runToggle(AlertPresenter presenter) {
        presenter.toggleActive();
    }

    public static void runResetDraft(AlertPresenter presenter) {
        presenter.resetDraft();
    }

    public static void runDiscard(AlertPresenter presenter) {
        presenter.discardChanges();
    }

    public static void runReactivate(AlertPresenter presenter) {
        presenter.reactivate();
    }

    /**
     * Opens a new alert screen seeded with copies of the current conditions, the Reactivate api
     * key, the source id and the account code when the account field holds an Account.
     */
    public final void reactivate() {
        if (alertId != null) {
            AlertSubscription controller = getController();

            if (controller.getAlert() != null) {
                ActivityResultLauncher reactivationLauncher = view.getReactivateLauncher();
                ArrayList<AlertConditionWrapper> itemsList = AlertListAdapter.toAdapterItems(model.getConditionsField().getConditionsData());

                AlertDataParcel alertDataParcel = new AlertDataParcel.AlertModelBuilder()
                        .apiKey(AlertsTelemetryManager.ActionType.Reactivate.getApiKey())
                        .sourceId(sourceId)
                        .conditions(itemsList)
                        .build();

                Object account = model.getAccountField() != null ? model.getAccountField().getValue() : null;
                String accountId = account instanceof Account ? ((Account) account).getAccountCode() : null;

                ServiceLocator.getAlertIntentFactory().launchAlert(view.getActivity(), reactivationLauncher, alertDataParcel, accountId, false, true);
            } else {
                controller.showError("Unable to reactivate alert, data missing");
            }
        }
    }

    public static Long getAlertIdOf(AlertPresenter presenter) {
        return presenter.alertId;
    }

    public static View getExtraViewOf(AlertPresenter presenter) {
        return presenter.extraView;
    }

    public static AlertSubscription getControllerOf(AlertPresenter presenter) {
        return presenter.getController();
    }

    public final AlertSubscription getController() {
        return view.getAlertState();
    }

    /**
     * An empty condition list wins over every other error. If both the title and the email are
     * invalid, a single combined message is returned; otherwise the title error, then the email
     * error, then the duplicate check. For example, a valid title with an empty email gives
     * alert_email_empty.
     */
    public final String validateAlert(AccountProvider alert) {
        String error;
        String email = alert.getEmail();
        AbstractCollection conditions = alert.getConditions();
        String title = alert.getName();

        if (conditions == null || conditions.isEmpty()) {
            error = ResourceStrings.getString(StringIds2.alert_no_conditions);
        } else {
            error = getTitleError(title);
            String emailError = getEmailError(email);
            if (StringUtils.isEmpty(error) || StringUtils.isEmpty(emailError)) {
                if (StringUtils.isEmpty(error)) {
                    if (!StringUtils.isEmpty(emailError)) {
                        error = emailError;
                    } else {
                        error = getDuplicateError(title);
                    }
                }
            } else {
                error = ResourceStrings.getString(StringIds2.alert_name_and_email_invalid);
            }
        }

        return error;
    }

    /**
     * Returns the title error if there is one; only a valid title is checked for duplicates.
     */
    public String getConditionError(String data) {
        String error = getTitleError(data);
        if (error == null) {
            error = getDuplicateError(data);
        }
        return error;
    }

    /**
     * Empty or null gives the empty message; otherwise the trimmed address goes to EmailValidator.
     */
    public String getEmailError(String email) {
        if (StringUtils.isEmpty(email)) {
            return ResourceStrings.getString(StringIds2.alert_email_empty);
        } else {
            email = email.trim();
            boolean invalid = !EmailValidator.isValid(email);
            if (invalid) {
                return ResourceStrings.getString(StringIds2.alert_email_invalid);
            }
        }
        return null;
    }

    /**
     * Separates an empty title from one made only of whitespace: "  " passes the first test but
     * trims to empty and gives alert_name_blank.
     */
    public final String getTitleError(String title) {
        if (StringUtils.isEmpty(title)) {
            return ResourceStrings.getString(StringIds2.alert_name_empty);
        } else {
            title = title.trim();
            boolean invalid = StringUtils.isEmpty(title);
            if (invalid) {
                return ResourceStrings.getString(StringIds2.alert_name_blank);
            }
        }
        return null;
    }

    /**
     * The title is matched exactly as given, without trimming, against the names the controller
     * has loaded.
     */
    public final String getDuplicateError(String title) {
        // Check if alert name is duplicated
        final List<String> titles = getController().getAlertNames();
        if (isNew() && titles != null && titles.contains(title)) {
            // Error if user try to add duplicated name
            return ResourceStrings.getString(StringIds2.alert_name_duplicate);
        }
        // No validation error
        return null;
    }

    /**
     * Whether the saved alert is transient comes from the launch parcel; without a parcel it is
     * not.
     */
    public final void saveAlert(boolean isNew, String title, String message) {
        AlertDataParcel data = getAlertData(getArguments());
        boolean isTransient = data != null && data.isTransient();
        getController().onAlertSaved(isNew, isTransient, title, message);
    }

    /**
     * A new alert only clears the draft. An existing alert with unsaved edits is saved with its
     * activation flipped, while one without edits just has its activation flipped; in both cases
     * success clears the draft and failure also reloads the alert.
     */
    public final void toggleActive() {
        if (alertId != null) {
            AlertSubscription controller = getController();

            AccountProvider alert = controller.getAlert();

            if (alert != null) {
                if (model.isModified()) { // Alert has unsaved changes
                    // Start save operation
                    AlertPresenter presenter = this;
                    saveWithLoad(!alert.isActive(), () -> {
                        presenter.resetDraft();
                    }, () -> {
                        presenter.resetAndRefresh();
                    });
                } else {
                    AlertPresenter presenter = this;
                    controller.setAlertActive(alertId, !alert.isActive(), false, () -> {
                        presenter.resetDraft();
                    }, () -> {
                        presenter.resetAndRefresh();
                    });
                }
            } else {
                controller.showError("Unable to activate/deactivate alert, data missing");
                resetDraft();
            }
        } else {
            resetDraft();
        }
    }

    /**
     * The load result is not used; success only runs the continuation, while an error clears the
     * draft and the continuation never runs.
     */
    public final void loadInitialData(final Runnable cont) {
        view.addLoadListener(new ResultCallback() {
            @Override
            public void onResult(Object result) {
                handleLoaded((List<String>) result);
            }

            public void handleLoaded(List<String> result) {
                if (cont != null) {
                    cont.run();
                }
            }

            @Override
            public void onError(final String error) {
                runResetDraft(AlertPresenter.this);
            }
        });
    }

    public String getApiKey() {
        return apiKey;
    }

    public Long getAlertId() {
        return alertId;
    }

    public String getSourceId() {
        return sourceId;
    }

    /**
     * For a read-only alert the encoded conditions go straight to the controller on the calling
     * thread; otherwise the list is applied to the conditions field on the UI thread, and fetch
     * also marks that field as loaded.
     */
    public void onListUpdated(final boolean fetch, final List<AlertConditionWrapper> itemsList) {
        final AlertSubscription alertState = getController();
        AccountProvider alert = alertState.getAlert();
        if (alert != null) {
            if (isReadOnly(alert)) {
                alertState.updateConditions(alert.getId(), alert.encodeConditions(itemsList.stream().map(AlertConditionWrapper::getCondition).collect(Collectors.toList())));
            } else {
                BaseTwsPlatform.runOnUiThread(() -> {
                    applyFetchedList(fetch, itemsList);
                });
            }
        } else {
            BaseTwsPlatform.runOnUiThread(() -> {
                applyList(itemsList);
            });
        }
    }

    public final void applyList(List<AlertConditionWrapper> itemsList) {
        model.getConditionsField().setItems(itemsList);
        view.refreshAlert();
    }

    public final void applyFetchedList(boolean fetch, List<AlertConditionWrapper> itemsList) {
        if (fetch) {
            model.getConditionsField().setLoaded(true);
        }
        model.getConditionsField().setItems(itemsList);
        view.refreshAlert();
    }

    /**
     * updateButtons runs inside updateTitle before updateStatus, so a cancelled alert's delete
     * view, shown for edit mode, is hidden again afterwards.
     */
    public void bindAlert(AccountProvider alert) {
        model.setAlert(alert);
        updateTitle(alert);
        model.updateFields();

        if (alert != null) {
            updateStatus(alert);
        }
    }

    /**
     * Bundle key under which saveState keeps the alert id and initialize reads it back.
     */
    private static final String SAVE_ALERT_ID = "ALERT_ID";
}

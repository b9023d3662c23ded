/*
 * Scanner list screen that hands almost all work to a ScannersListController. The view is inflated
 * here, the controller attaches to it once the view exists, and the controller saves and restores
 * its own state through the fragment's state callbacks. The fragment itself supplies three config
 * actions (create, open the editor, remove the selected row), a context menu for removing rows,
 * dialog creation and config menu item states. It forwards only successful activity results, and
 * getScannerPage returns the fragment's subscription cast to ScannerPage.
 */
package atws.activity.scanners;

import app.scanners.ScannersListSubscription;

import resources.ResourceStrings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import atws.activity.base.ActivityCallbacks;
import atws.activity.base.BaseFragment;
import atws.activity.main.RootContainerActivity;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.configmenu.ConfigMenuController;
import atws.shared.activity.configmenu.PageConfigContext;
import atws.shared.util.RequestCodes;

import java.util.ArrayList;
import java.util.List;

import rows.TableRow;

import org.json.JSONException;

import scanner.ScannerPage;
import scanner.ScannerPageHost;
import scanner.ScannerRow;
import scanner.ScannersListController;

public class ScannersListFragment extends BaseFragment<ScannersListSubscription> implements ScannerPageHost, RootContainerActivity.RootFragmentCallbacks {
    /**
     * One controller per fragment instance; it holds the list view and table model that the menu
     * and dialog handlers below read.
     */
    public final ScannersListController controller = new ScannersListController();

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2131625372, container, false);
    }

    @Override
    public void onSaveState(Bundle outState) {
        controller.saveState(outState);
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        // Attach runs after the base setup so the controller finds the inflated view; restoreState
        // comes later, in onViewStateRestoredGuarded.
        controller.attach(this, view);
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {

    }

    @Override
    public void onViewStateRestoredGuarded(Bundle savedInstanceState) {
        controller.restoreState(savedInstanceState);
    }

    @Override
    public List getPageConfigItems() {
        // The order here is create, manage, remove; each action calls the controller or this
        // fragment directly when picked.
        List<PageConfigContext> items = new ArrayList<>();

        items.add(new PageConfigContext(ResourceStrings.getString(2132083381), PageConfigContext.PageConfigType.ACTION, controller::createScanner, null, "CreateScanner"));
        items.add(new PageConfigContext(ResourceStrings.getString(2132084863), PageConfigContext.PageConfigType.ACTION, ScannersListFragment.this::openScannerEditor, null, "ManageScanner"));
        items.add(new PageConfigContext(ResourceStrings.getString(2132085583), PageConfigContext.PageConfigType.ACTION, ScannersListFragment.this::selectCurrentScanner, null, "RemoveScanner"));

        return items;
    }

    private void selectCurrentScanner() {
        // The position comes from the list view's current selection, not from a tapped row.
        controller.removeScanner(controller.getListView().getSelectedItemPosition());
    }

    @Override
    public boolean isMenuEnabled() {
        return false;
    }


    @Override
    public String getTitle() {
        return ResourceStrings.getString(2132085703);
    }

    @Override
    public Dialog createDialog(int requestCode, Bundle bundle, Activity activity) {
        // The controller gets the first chance; only when it returns null does the base class
        // build the dialog.
        Dialog dialog = controller.createDialog(requestCode);
        if (dialog != null) {
            return dialog;
        }
        return super.createDialog(requestCode, bundle, activity);
    }

    @Override
    public ActivityCallbacks getActivityCallbacks() {
        return this;
    }

    public void reloadScanners() {
        controller.reload();
    }

    @Override
    public ScannersListSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... args) {
        // getScannerPage casts this subscription, so it must be a ScannerPage.
        return new ScannersListSubscription(null, subscriptionKey);
    }

    @Override
    public ScannerPage getScannerPage() {
        return (ScannerPage) getOrCreateSubscription2();
    }

    public final void openScannerEditor() {
        // The editor reports back with RESULT_OK and a non-null intent, which passes the check in
        // onActivityResultHandled.
        Intent target = new Intent(getContext(), ScannerListEditActivity.class);
        startActivityForResult(target, RequestCodes.EDIT_SCANNERS);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int id = item.getItemId();
        // Only the remove item is handled here, using the position from the long-pressed row's
        // menu info.
        switch (id) {
            case 2131431000:
                controller.removeScanner(info.position);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        ScannerRow item = (ScannerRow) controller.getTableModel().getRows().getRow(info.position);

        // Removal is offered only for rows that are neither read-only nor predefined; otherwise
        // the menu stays as the base class left it.
        if (!item.isReadOnly() && !item.getScannerInfo().isPredefined()) {
            getActivity().getMenuInflater().inflate(2131755009, menu);
        }
    }


    public void updateScanners() {
        controller.update();
    }

    @Override
    public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {
        // Cancelled results and results without an intent are dropped here before the controller
        // sees them.
        if (resultCode == Activity.RESULT_OK && data != null) {
            controller.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void showDialog(int dialogId) {
        getActivity().showDialog(dialogId);
    }

    @Override
    public boolean onDialogResult(int dialogId, Dialog dialog, Bundle args) {
        // Example: with row 2 selected and not read-only, and at least one scanner in the model,
        // both the remove and manage entries are enabled. With no selection the position is
        // negative, selectedRow is null and remove is disabled.
        if ((dialogId == 82) && (dialog instanceof ConfigMenuController)) {
            final int position = controller.getListView().getSelectedItemPosition();
            final TableRow selectedRow = position >= 0 ? (TableRow) controller.getTableModel().getRows().getRow(position) : null;
            final ConfigMenuController ds = (ConfigMenuController) dialog;
            final List<Pair<String, Boolean>> data = new ArrayList<>();
            data.add(new Pair<>(ResourceStrings.getString(2132085583), selectedRow != null && !selectedRow.isReadOnly()));
            data.add(new Pair<>(ResourceStrings.getString(2132084863), controller.getScannerModel().getScanners().size() > 0));
            ds.setItemStates(data);
            return true;
        }

        return super.onDialogResult(dialogId, dialog, args);
    }
}

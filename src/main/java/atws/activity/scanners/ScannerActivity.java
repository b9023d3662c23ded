/*
 * Shows a scanner's results as a table, with a ScannerListHost presenter owning the adapter, the
 * controller subscription and the scanner being shown. ViewPortRestoreLogic keeps the scroll
 * position, writing it to both the state bundle and the launching intent. It is read back from the
 * intent whenever the adapter's data changes or the screen resumes, so new results keep the user's
 * place. Custom scans are edited in a separate activity launched for a result, and an accepted
 * edit is passed back to the presenter. Row updates from actions refresh a single adapter row.
 */
package atws.activity.scanners;

import atws.app.R;
import app.attrs.SubscriptionManager;

import app.contract.ConidExchange;

import app.scanners.ScannerAdapter;
import app.scanners.ScannerListHost;
import app.scanners.ScannerSubscription;

import scanners.ScannerModel;
import marketdata.MarketDataMessage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import atws.activity.base.ActivityCallbacks;
import atws.activity.base.ContextProvider;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.SharedActionHost;
import atws.shared.activity.configmenu.PageConfigContext;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.ui.table.BaseTableAdapter;
import rows.TableRow;
import atws.shared.ui.table.ScrollControlListView;
import atws.shared.util.RequestCodes;
import atws.shared.util.ViewPortRestoreLogic;
import atws.util.ActivityLogger;

import java.util.ArrayList;
import java.util.List;

import actions.RowAction;

import scanner.ScannerLauncher;
import scanner.ScannerHost;
import scanner.ScannerListener;
import scanner.ScannerPresenter;

import app.layout.TableListActivity;

import resources.ResourceStrings;

public class ScannerActivity extends TableListActivity implements ContextProvider, ScannerHost, SharedActionHost.SharedActionListener, ConfigMenuListener {
    /**
     * Created in onCreateContent and initialized again in every onResumeLogic against the current
     * decor view.
     */
    public ScannerListHost presenter;

    public ViewPortRestoreLogic listState;

    private void launchEditScanner() {
        // The cast to ScannerModel is valid only because getPageConfigs offers this action just
        // for ScannerModel scanners.
        startActivityForResult(ScannerLauncher.createScannerIntent(this, (ScannerModel) this.presenter.getScanner()), RequestCodes.SCANNER_EDIT);
    }

    @Override
    public void onItemUpdated(RowAction rowAction) {
        // The row action must be a TableRow, or the cast throws. Only that one row is redrawn.
        updateRows((TableRow) rowAction);
    }

    @Override
    public void onSubscriptionUpdate(String key, MarketDataMessage marketDataMessage) {
    }

    @Override
    public void onCreateContent(Bundle bundle) {
        setContentView(R.layout.scanner_activity);
        this.presenter = new ScannerListHost();
        this.presenter.init(this, getWindow().getDecorView());
        this.listState = new ViewPortRestoreLogic((ScrollControlListView) findListView());
        this.listState.restore(bundle);
        ((ScannerAdapter) this.presenter.getAdapter()).setDataChangedListener(new Runnable() {
            @Override
            public void run() {
                SharedActionHost sharedActionHost = null;
                ScannerListener scannerView = ScannerActivity.this.presenter.getController();
                if (scannerView != null) {
                    sharedActionHost = scannerView.getScreenActionHost();
                }
                if (sharedActionHost != null) {
                    sharedActionHost.refresh((ConidExchange) sharedActionHost.key());
                }
                if (ScannerActivity.this.listState != null) {
                    ScannerActivity.this.listState.restore(ScannerActivity.this.getIntent().getExtras());
                }
            }
        });
    }

    @Override
    public boolean hasBackAction() {
        return true;
    }

    @Override
    public int getLayoutViewId() {
        return 2131430923;
    }

    @Override
    public boolean isToolbarVisible() {
        return true;
    }

    @Override
    public ScannerListener getModel() {
        // The current subscription must be a ScannerListener, or the cast throws.
        return (ScannerListener) getCurrentSubscription();
    }

    @Override
    public BaseTableAdapter getTableController() {
        return this.presenter.getAdapter();
    }

    @Override
    public void onResumeLogic() {
        // Initialized again before super.onResumeLogic, so the base resume logic works with a
        // presenter bound to the current views.
        this.presenter.init(this, getWindow().getDecorView());
        super.onResumeLogic();
        ((ScannerAdapter) this.presenter.getAdapter()).resetCachedSize();
        if (this.listState != null) {
            this.listState.restore(getIntent().getExtras());
        }
    }

    @Override
    public void onSaveCustomState(Bundle bundle) {
        // The copy in the intent is the one that later restores read, from resume and from the
        // data-change listener.
        this.listState.save(bundle);
        this.listState.saveToIntent(getIntent());
        super.onSaveCustomState(bundle);
    }

    public void updateRows(TableRow tableRow) {
        ((ScannerAdapter) this.presenter.getAdapter()).notifySingleRow(tableRow);
    }

    @Override
    public boolean isSearchVisible() {
        return false;
    }

    public void showItems(final String[] items) {
        // Posted to the UI thread, so showItems can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ScannerActivity.this.getWindow().setBackgroundDrawableResource(2131231176);
                ScannerActivity.this.presenter.setItems(items);
            }
        });
    }

    @Override
    public BaseSubscription getSubscription() {
        // Returns null before onCreateContent has created the presenter.
        return this.presenter != null ? this.presenter.getController() : null;
    }

    @Override
    public List getPageConfigs() {
        List<PageConfigContext> res = new ArrayList<>();
        // Only custom scans get the edit action, since launchEditScanner casts the scanner to
        // ScannerModel.
        if (this.presenter.getScanner() instanceof ScannerModel) {
            res.add(new PageConfigContext(ResourceStrings.getString(R.string.EDIT_SCANNER), PageConfigContext.PageConfigType.ACTION, new Runnable() {
                @Override
                public void run() {
                    launchEditScanner();
                }
            }, null, "EditScanner"));
        }
        return res;
    }

    /**
     * The scroll position is saved into the intent before the size cache is reset, so the next
     * data change can restore it.
     */
    public void refreshScanner() {
        if (this.listState != null) {
            this.listState.saveToIntent(getIntent());
        }
        ((ScannerAdapter) this.presenter.getAdapter()).resetCachedSize();
    }

    @Override
    public ScannerListener createModel(ScannerPresenter scannerParams) {
        // The subscription uses the shared scanner key from SubscriptionManager, the same key
        // getSubscriptionKey returns.
        return new ScannerSubscription(scannerParams, getSubscriptionKey());
    }

    @Override
    public ListView getListView() {
        return findListView();
    }

    @Override
    public ActivityLogger createLogger() {
        return new ActivityLogger(ScannerActivity.class);
    }

    @Override
    public BaseSubscription.SubscriptionKey getSubscriptionKey() {
        return SubscriptionManager.scannerKey;
    }

    @Override
    public int getHeaderLayoutRes() {
        return R.layout.empty_layout;
    }

    @Override
    public void onNavMenuClick(View view) {
        // The toolbar navigation button behaves exactly like the system back action.
        onBackPressed();
    }

    @Override
    public void onActivityResultLogic(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK counts, so a cancelled edit leaves the scan unchanged. The base handling runs
        // for every result.
        if (requestCode == RequestCodes.SCANNER_EDIT && resultCode == RESULT_OK) {
            this.presenter.onActivityResult(requestCode, data);
        }
        super.onActivityResultLogic(requestCode, resultCode, data);
    }

    @Override
    public ActivityCallbacks createHeader() {
        return null;
    }
}

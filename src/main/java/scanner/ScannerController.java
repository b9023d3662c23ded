/*
 * Sets up a scanner screen from its launching intent and keeps the scanner, table adapter,
 * presenter and subscription in step. init must run first: it picks the scanner from a JSON blob
 * or from the shared store, builds or reuses the adapter, hands the scanner to the presenter and
 * attaches a subscription. Subclasses supply the row-click listener, the adapter, the close step
 * and applyScanner. After an edit screen returns, onActivityResult writes the new location and
 * filters into the stored model, saves the store and reloads the subscription.
 */
package scanner;

import app.scanners.ScannerSubscription;

import scanners.BlobScanner;
import scanners.Scanner;
import scanners.ScannerLookup;
import scanners.ScannerModel;
import scanners.ScannerParams;
import scanners.ScannerStore;

import android.app.Activity;
import android.content.Intent;
import android.os.BaseBundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.ids.ViewIds;

import atws.shared.util.BaseUIUtil;
import atws.shared.util.RequestCodes;

import java.util.List;

import utils.Logger;

public abstract class ScannerController {
    /**
     * These fields are filled by init and read by the other methods, so each of those methods
     * assumes init completed without closing.
     */
    public View view;
    public ScannerHost fragment;
    public ScannerTableModel adapter;
    public Scanner scanner;
    public ScannerSubscription controller;

    public Activity getActivity() {
        return fragment.getActivity();
    }

    public static View getView(ScannerController scannerController) {
        return scannerController.view;
    }

    /**
     * The name and location come from the criteria parcel, and the filters come from
     * readScannerList, which reads that same parcel again; the instrument and type codes are plain
     * string extras.
     */
    public static ScannerParams readScannerParams(Intent _intent) {
        final String instrCode = _intent.getStringExtra("INSTRUMENT_CODE");
        final ScannerSupport.ScannerCriteria scannerCriteria = _intent.getParcelableExtra(ScannerSupport.ScannerCriteria.PARCEL_KEY);
        final List scannerList = ScannerLauncher.readScannerList(_intent);
        final String scannerTypeCode = _intent.getStringExtra("SCANNER_TYPE_CODE");
        return new ScannerParams(scannerCriteria.getScannerName(), instrCode, scannerTypeCode, scannerCriteria.getLocation(), scannerList);
    }

    public static ScannerStore getScannerStore() {
        return ScannerLauncher.getInstance();
    }

    /**
     * The steps run in order: choose the scanner, call applyScanner, then bind the adapter and
     * listener to the list, and only then give the presenter its scanner and a subscription.
     */
    public void init(ScannerHost _fragment, View _view) {
        fragment = _fragment;
        view = _view;
        BaseBundle extras = fragment.getIntent().getExtras();
        final String currentInstrument = extras.getString("INSTRUMENT_CODE");
        final String blob = extras.getString("BLOB");
        final String initialName = extras.getString("SCANNER_NAME");
        List scanners = getScannerStore().getScannerList();
        // A blob, when present, wins over the store, so a scanner sent as JSON opens even if it is
        // not in the saved list.
        if (blob != null) {
            scanner = new BlobScanner(initialName, blob);
        } else {
            int scannerIdx = -1;
            if (scanners.size() > 0) {
                scannerIdx = ScannerLookup.indexOf(scanners, initialName, currentInstrument);
            }
            // If the store is empty or holds no scanner with this name and instrument, the failure
            // is logged, the screen closes and init returns before anything else is bound.
            if (scanners.size() == 0 || scannerIdx < 0) {
                String msg;
                if (scanners.size() > 0) {
                    msg = "Open scanner not found! name=" + initialName + " instrument=" + currentInstrument;
                } else {
                    msg = "Scanners model is empty.";
                }
                Logger.error(msg);
                close();
                return;
            } else {
                scanner = (Scanner) scanners.get(scannerIdx);
            }
        }
        applyScanner();
        // A subscription already held by the host is reused and its presenter is handed to the
        // adapter; otherwise the adapter gets a null presenter.
        ScannerSubscription controller = (ScannerSubscription) fragment.getSubscription();
        ScannerPresenter presenter = controller == null ? null : controller.getScannerPresenter();
        ListView listView = fragment.getListView();
        // The adapter is built only once, so a repeated init keeps the existing adapter and its
        // rows.
        if (adapter == null) {
            this.adapter = createAdapter(presenter);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(getOnItemClickListener());
        BaseUIUtil.bindEmptyViewToTableView(view, listView, adapter);
        // The presenter is read back from the adapter, because the one passed to createAdapter may
        // have been null.
        presenter = adapter.getPresenter();
        presenter.setScanner(scanner);
        if (controller == null) {
            this.controller = (ScannerSubscription) fragment.createModel(presenter);
        } else {
            this.controller = controller;
        }
    }

    public ScannerTableModel getAdapter() {
        return adapter;
    }

    public abstract AdapterView.OnItemClickListener getOnItemClickListener();

    public abstract ScannerTableModel createAdapter(ScannerPresenter _presenter);

    public abstract void close();

    /**
     * Only the EDIT_SCANNER result is handled; other request codes are ignored.
     */
    public void onActivityResult(int requestCode, Intent _data) {
        if (requestCode == RequestCodes.EDIT_SCANNER) {
            String instrCode = _data.getStringExtra("INSTRUMENT_CODE");
            final ScannerSupport.ScannerCriteria scannerCriteria = _data.getParcelableExtra(ScannerSupport.ScannerCriteria.PARCEL_KEY);
            List scannerList = ScannerLauncher.readScannerList(_data);
            List scanners = getScannerStore().getScannerList();
            // The edited scanner is found again by its name and instrument, and its stored
            // parameters are changed in place.
            int idx = ScannerLookup.indexOf(scanners, scannerCriteria.getScannerName(), instrCode);
            ScannerModel scannerModel = (ScannerModel) scanners.get(idx);
            ScannerParams sparams = scannerModel.getParams();
            sparams.setLocation(scannerCriteria.getLocation());
            sparams.setFilters(scannerList);
            // Saving before the reload keeps the stored scanner list in line with what the table
            // is about to request.
            getScannerStore().save();
            scanner = scannerModel;
            ScannerPresenter _model = adapter.getPresenter();
            _model.setScanner(scanner);
            controller.reload();
        }
    }

    public abstract void applyScanner();

    public void hideBanner(String[] symbols) {
        // The banner change is posted to the UI thread, because the method can be called from
        // another thread and views must only be changed on the main thread.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                View banner = ScannerController.getView(ScannerController.this).findViewById(ViewIds.banner);
                banner.setVisibility(View.GONE);
            }
        });
    }

    /** Shows these symbols as the table's rows until their results arrive (placeholder rows, in this order). */
    public void setItems(String[] symbols) {
        adapter.getPresenter().getTableModel().setSymbols(symbols);
    }

    public Scanner getScanner() {
        return scanner;
    }

    public ScannerSubscription getController() {
        return controller;
    }
}

/*
 * Acts as the single store of saved scanners and builds the intents that open a scanner screen.
 * The store keeps its scanner blob and its reset flag in PersistentSettings. The intents carry
 * either a saved scanner's instrument code and name, or a cloud scanner's JSON and name.
 * readScannerList turns the filter bundle inside a criteria parcel into filter objects.
 */
package scanner;

import app.navigation.ServiceLocator;

import scanners.ScannerFilter;
import scanners.ScannerModel;
import scanners.ScannerStore;

import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;

import atws.shared.persistent.PersistentSettings;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScannerLauncher extends ScannerStore {
    /**
     * Carries the scanner as JSON plus its name; unlike createScannerIntent, no instrument code is
     * set. The JSON goes under BLOB, the extra the scanner screen's controller reads it from.
     */
    public static Intent createCloudScannerIntent(Context ctx, String scannerName, String cloudScannerJson) {
        Intent i = new Intent(ctx, ServiceLocator.instance().scannerActivityClass());
        i.putExtra("BLOB", cloudScannerJson);
        i.putExtra("SCANNER_NAME", scannerName);
        return i;
    }

    /**
     * The null check is repeated inside the lock, so two threads that pass the first check still
     * create only one store.
     */
    public static ScannerStore getInstance() {
        if (instance == null) {
            synchronized (ScannerLauncher.class) {
                if (instance == null) {
                    instance = new ScannerLauncher();
                }
            }
        }
        return instance;
    }

    public static PersistentSettings getPersistentStore() {
        return PersistentSettings.INSTANCE;
    }

    /**
     * The name and instrument code written here are the values the controller uses to find the
     * same scanner in the store.
     */
    public static Intent createScannerIntent(Context ctx, ScannerModel _scannerModel) {
        Intent i = new Intent(ctx, ServiceLocator.instance().scannerActivityClass());
        i.putExtra("INSTRUMENT_CODE", _scannerModel.getInstrument().getCode());
        i.putExtra("SCANNER_NAME", _scannerModel.getParams().getName());
        return i;
    }

    /**
     * Each key in the filters bundle becomes one filter holding that key and its string value; the
     * list follows the bundle's key order, and an empty bundle gives an empty list.
     */
    public static List readScannerList(Intent _intent) {
        ScannerSupport.ScannerCriteria scannerCriteria = _intent.getParcelableExtra(ScannerSupport.ScannerCriteria.PARCEL_KEY);
        BaseBundle scannerListBundle = scannerCriteria.getFilters();
        List scannerList = new CopyOnWriteArrayList();
        for (Iterator iter = scannerListBundle.keySet().iterator(); iter.hasNext(); ) {
            String name = (String) iter.next();
            ScannerFilter filter = new ScannerFilter(name, scannerListBundle.getString(name));
            scannerList.add(filter);
        }
        return scannerList;
    }

    /**
     * The enabled state is the persisted reset-scanners flag, so it survives a restart.
     */
    @Override
    public void setEnabled(boolean _enable) {
        getPersistentStore().setResetScanners(_enable);
    }

    @Override
    public boolean isEnabled() {
        return getPersistentStore().isResetScanners();
    }

    @Override
    public void reset() {
    }

    /**
     * The blob is the persisted text of the scanner list, and the store reads it from and writes
     * it to the persistent settings.
     */
    @Override
    public String getBlob() {
        return getPersistentStore().getScanners();
    }

    @Override
    public void setBlob(String _blob) {
        getPersistentStore().setScanners(_blob);
    }
}

package scanners;

import java.util.List;

import common.StringUtils;

/** Finds a stored scanner by its name and instrument code. */
public final class ScannerLookup {
    private ScannerLookup() {
    }

    /** The index of the first ScannerModel of the list with this name and instrument, or -1. */
    public static int indexOf(List scanners, String name, String instrument) {
        for (int i = 0; i < scanners.size(); i++) {
            Object o = scanners.get(i);
            if (o instanceof ScannerModel) {
                ScannerParams params = ((ScannerModel) o).getParams();
                if (StringUtils.areEqual(params.getName(), name) && StringUtils.areEqual(params.getInstrument(), instrument)) {
                    return i;
                }
            }
        }
        return -1;
    }
}

package scanners;

/** A scan the scanner screen can run: a stored one (ScannerModel) or one handed over whole (BlobScanner). */
public interface Scanner {
    /** What the scanner screen shows as its title. */
    String getTitle();
}

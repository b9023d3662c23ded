package scanners;

/** A scan the scanner screen can run: a stored one (ScannerModel) or one handed over whole (BlobScanner). */
public interface Scanner {
    /** What the scanner screen shows as its title. */
    String getTitle();

    /** Whether the scanner is not one the user made and keeps in the store (so the user can't remove it). */
    boolean isPredefined();
}

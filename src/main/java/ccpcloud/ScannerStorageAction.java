package ccpcloud;

/**
 * What a scanner storage request to the cloud asks for.
 */
public enum ScannerStorageAction {
    LIST, SAVE, REMOVE
}

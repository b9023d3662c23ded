package scanner;

/**
 * Where a scanner screen's rows come from (scanner2.ScannerModel.getRowSource); no caller asks it
 * for anything yet.
 */
public interface ScannerRowSource {
}

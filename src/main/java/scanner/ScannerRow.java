package scanner;

import rows.TableRow;

import scanners.Scanner;

/** A row of the scanners list: one scanner, shown under its title. */
public class ScannerRow extends TableRow {
    private final Scanner m_scanner;

    public ScannerRow(Scanner scanner) {
        m_scanner = scanner;
    }

    public Scanner getScannerInfo() {
        return m_scanner;
    }

    @Override
    public String getKey() {
        return m_scanner.getTitle();
    }

    @Override
    public String getDisplayName() {
        return m_scanner.getTitle();
    }
}

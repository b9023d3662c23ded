package atws.shared.ui.table;

import rows.TableRow;

/**
 * A row of an edit list: the user checks it, selects it, or moves it.
 */
public class TableRow2 extends TableRow {
}

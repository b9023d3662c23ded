package rows;

import java.util.Vector;

/**
 * The rows of a table model, in model order; shared between the model's thread and the table.
 */
public class RowSet extends Vector<TableRow> {

    public TableRow getRow(int index) {
        return get(index);
    }
}

package atws.shared.ui.table;

import java.util.List;

/** A column that stands for several indices of the table's data (Integer.MAX_VALUE for none). */
public interface IndexedColumn {
    List<Integer> indices();
}

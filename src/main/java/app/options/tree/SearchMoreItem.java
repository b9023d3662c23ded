package app.options.tree;

import java.util.List;

/**
 * Type 6 row, which setItems adds first when flag3 is set and the list is not empty.
 */
public class SearchMoreItem implements TreeItem{
    @Override
    public List getChildren() {
        return null;
    }

    @Override
    public int getChildCount() {
        return 0;
    }

    @Override
    public int getType() {
        return 6;
    }
}

package app.options.tree;

import java.util.List;

/**
 * Placeholder row of type 5, which setItems adds for an empty list when flag3 is set.
 */
public class EmptyItem implements TreeItem{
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
        return 5;
    }
}

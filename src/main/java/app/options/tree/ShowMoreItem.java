/*
 * A trailing row after the groups that carries a search label; getType gives 4 when expandable,
 * which ShowMoreViewHolder shows, and 3 otherwise, which CollapseViewHolder shows.
 */
package app.options.tree;

import java.util.List;

public class ShowMoreItem implements TreeItem {
    public final boolean expandable;
    public final String label;

    public ShowMoreItem(String label, boolean expandable) {
        this.label = label;
        this.expandable = expandable;
    }

    @Override
    public List getChildren() {
        return null;
    }

    public String getLabel() {
        return this.label;
    }

    @Override
    public int getChildCount() {
        return 0;
    }

    @Override
    public int getType() {
        return (expandable) ? 4 : 3;
    }
}

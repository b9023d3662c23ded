/*
 * Adds the view type code that ContractTreeAdapter uses to pick a holder.
 */
package app.options.tree;

import atws.shared.ui.ExpandableAdapter;

public interface TreeItem extends ExpandableAdapter.ExpandableItem {
    int getType();
}

/*
 * Column layout of the quotes table, built from the key "q.sy" and an integer resource read once
 * at class load.
 */
package app.quotes;

import atws.shared.ui.table.ColumnLayout;

import resources.ResourceStrings;

/**
 * Column layout of the quotes table.
 */
public class QuotesTableLayout extends ColumnLayout {
    public static final int layoutResId = ResourceStrings.getInteger(2131492894);

    public QuotesTableLayout() {
        super("q.sy", layoutResId);
    }
}

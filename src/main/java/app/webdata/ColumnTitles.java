/*
 * Holds a column's id, descriptor and long and short titles, and picks the title to show from the
 * useLongTitle flag. titles is built once in the constructor from whichever titles are non-null.
 */
package app.webdata;

import column.WebAppColumnsDescriptorWrapper;

import java.util.ArrayList;
import java.util.List;

public class ColumnTitles {
    public final int columnId;
    public final WebAppColumnsDescriptorWrapper.ColumnDescriptor descriptor;
    public final String longTitle;
    public final String shortTitle;
    public final Boolean useLongTitle;
    public final List<String> titles;

    public ColumnTitles(int columnId, WebAppColumnsDescriptorWrapper.ColumnDescriptor descriptor, String longTitle, String shortTitle, Boolean useLongTitle) {
        this.columnId = columnId;
        this.descriptor = descriptor;
        this.longTitle = longTitle;
        this.shortTitle = shortTitle;
        this.useLongTitle = useLongTitle;
        // Long title first, then short, skipping nulls. With only a short title the list holds
        // that one entry; with neither it is empty. The copy cannot be modified.
        List<String> titles = new ArrayList<>();
        if (this.longTitle != null) {
            titles.add(this.longTitle);
        }
        if (this.shortTitle != null) {
            titles.add(this.shortTitle);
        }
        this.titles = ListUtils.unmodifiableCopy(titles);
    }

    public List<String> getTitles() {
        return titles;
    }

    public WebAppColumnsDescriptorWrapper.ColumnDescriptor getDescriptor() {
        return descriptor;
    }

    public String getTitle() {
        // Both null and false choose the short title, which may itself be null.
        if (Boolean.TRUE.equals(useLongTitle)) {
            return longTitle;
        } else {
            return shortTitle;
        }
    }

    public int getColumnId() {
        return columnId;
    }

    public String getLongTitle() {
        return longTitle;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public Boolean getUseLongTitle() {
        return useLongTitle;
    }

}

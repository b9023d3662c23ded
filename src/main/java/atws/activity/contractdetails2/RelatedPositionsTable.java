/*
 * Fixed-column table adapter for the related positions section, backed by a
 * RelatedPositionsTableModel and without a header row. It takes the value passed as hiddenColumns
 * off both the table width and the available width; the section passes its cell padding here.
 * Whenever rows are refreshed or the expanded state changes, it asks the owning section to
 * recompute its height so the list fits without scrolling.
 */
package atws.activity.contractdetails2;

import atws.app.R;
import resources.ResourceStrings;

import atws.shared.ui.table.FixedColumnTableAdapter;
import atws.shared.ui.table.TableHost;
import atws.shared.ui.table.TableLayout;
import atws.shared.ui.table.TableModel;

public class RelatedPositionsTable extends FixedColumnTableAdapter {

    public final RelatedPositionsSection owner;
    public final int hiddenColumns;

    public RelatedPositionsTable(
            TableHost host,
            RelatedPositionsSection ownerSection,
            TableModel model,
            int layoutId,
            int hiddenColumns,
            TableLayout layout
    ) {
        // The pinned_table layout and -1 go to the base adapter; the row layout comes from the
        // caller.
        super(host, model, layoutId, -1, R.layout.pinned_table, layout);

        this.owner = ownerSection;
        this.hiddenColumns = hiddenColumns;
    }

    @Override
    public TableModel createModel(FixedColumnTableAdapter adapter) {
        return new RelatedPositionsTableModel(this);
    }

    @Override
    public int getTableWidth() {
        int subWidth = hiddenColumns;
        // For example, a base width of 600 with hiddenColumns of 16 reports 584.
        return super.getTableWidth() - subWidth;
    }

    public RelatedPositionsTableModel getRelatedModel() {
        return (RelatedPositionsTableModel) getModel();
    }

    public final void refreshOwnerHeight() {
        if (owner != null) {
            owner.refreshHeight();
        }
    }

    @Override
    public void refreshRows() {
        // The owner's height is refreshed after the base refresh, so refreshHeight counts the
        // updated rows; a null owner skips it.
        super.refreshRows();

        refreshOwnerHeight();
    }

    @Override
    public int getMinCellWidth() {
        return ResourceStrings.getDimension(R.dimen.cd_section_padding);
    }

    @Override
    public void refreshExpanded() {
        super.refreshExpanded();

        refreshOwnerHeight();
    }

    @Override
    public int getBaseWidth() {
        return ResourceStrings.getDimension(R.dimen.cd_section_padding);
    }

    @Override
    public boolean hasHeader() {
        return false;
    }

    @Override
    public int getPinnedLayoutId() {
        return R.id.related_pinned_row;
    }

    @Override
    public int getTableWidthAvailable() {
        return super.getTableWidthAvailable() - hiddenColumns;
    }
}

/*
 * Builds the scanner table adapter from optional column factories and puts headers on it from the
 * scan description. The constructor packs the non-null columns in order, keeps the last-price and
 * title columns for their headers, and fills those headers at once when a presenter is given. Rows
 * come from newRowFor as scanner presenters. Row expansion and header updates both end by
 * notifying the list so it redraws.
 */
package scanner;

import android.app.Activity;

import atws.shared.ui.table.AskColumn;
import atws.shared.ui.table.BaseTableRowFactory;
import atws.shared.ui.table.ChangeColumn;
import atws.shared.ui.table.IndexColumn;
import atws.shared.ui.table.LastPriceColumn;
import atws.shared.ui.table.TableAdapter;
import atws.shared.ui.table.TableModel;
import atws.shared.ui.table.ThirdColumn;
import atws.shared.ui.table.TitleColumn;

import model.ScanDescription;

import common.StringUtils;

public abstract class ScannerTableModel extends TableAdapter {
    /**
     * The last-price column holds the subtitle header, and the title column holds the title
     * header.
     */
    public final LastPriceColumn headerModel;
    public final TitleColumn titleModel;

    public ScannerTableModel(Activity _activity, ScannerPresenter _criteriaViewModel, int _tableRowLayoutId, IndexColumn indexTableRowFactory,
                             LastPriceColumn lastFactory, TitleColumn titleFactory, ChangeColumn changeFactory, AskColumn bidAskFactory, ThirdColumn _thirdColumnFactory) {
        // buildColumns runs before the superclass is set up, so any factory may be null and is
        // simply left out of the table.
        super(_activity, _criteriaViewModel, _tableRowLayoutId, buildColumns(indexTableRowFactory, lastFactory, titleFactory, changeFactory, bidAskFactory, _thirdColumnFactory));
        headerModel = lastFactory;
        titleModel = titleFactory;
        // Headers are filled only when a presenter was given, because updateHeaders reads its
        // description.
        if (_criteriaViewModel != null) {
            updateHeaders();
        }
    }

    // Collects the non-null column factories in display order.
    public static BaseTableRowFactory[] buildColumns(IndexColumn indexFactory, LastPriceColumn lastFactory, TitleColumn titleFactory,
                                                     ChangeColumn changeFactory, AskColumn bidAskFactory, ThirdColumn _thirdColumnFactory) {
        // The first pass counts the non-null factories so the array has no empty slots. For
        // example, with only the index, title and change factories the size is 3 and the columns
        // are index, title, change.
        int size = 0;
        if (indexFactory != null) {
            size++;
        }
        if (lastFactory != null) {
            size++;
        }
        if (titleFactory != null) {
            size++;
        }
        if (changeFactory != null) {
            size++;
        }
        if (bidAskFactory != null) {
            size++;
        }
        if (_thirdColumnFactory != null) {
            size++;
        }
        BaseTableRowFactory[] cols = new BaseTableRowFactory[size];
        int idx = 0;
        if (indexFactory != null) {
            cols[idx++] = indexFactory;
        }
        if (lastFactory != null) {
            cols[idx++] = lastFactory;
        }
        if (titleFactory != null) {
            cols[idx++] = titleFactory;
        }
        if (changeFactory != null) {
            cols[idx++] = changeFactory;
        }
        if (bidAskFactory != null) {
            cols[idx++] = bidAskFactory;
        }
        if (_thirdColumnFactory != null) {
            // The last slot needs no increment, because no column follows it.
            cols[idx] = _thirdColumnFactory;
        }
        return cols;
    }

    @Override
    public TableModel newRowFor(TableAdapter adapter) {
        return new ScannerPresenter((ScannerTableModel) adapter);
    }

    public ScannerPresenter getPresenter() {
        return (ScannerPresenter) getModel();
    }

    /** Folds every expanded row of the table (one scanner row at a time is open). */
    public void collapseAll() {
        java.util.List list = getRows();
        // A null row list leaves nothing to fold, but the list is still notified after the loop.
        for (int i = 0; list != null && i < list.size(); i++) {
            Object row = list.get(i);
            if (row instanceof rows.TableRow) {
                ((rows.TableRow) row).setExpanded(false);
            }
        }
        // The list is notified once after the whole loop instead of once for each row.
        notifyDataSetChanged();
    }

    /** Opens the row at index when it can be opened. */
    public void expandRow(int index) {
        java.util.List list = getRows();
        // An index out of range, or a row that is not a table row, is ignored and nothing is
        // redrawn.
        if (list != null && index >= 0 && index < list.size() && list.get(index) instanceof rows.TableRow) {
            rows.TableRow row = (rows.TableRow) list.get(index);
            // A row that cannot be expanded stays as it is, and the list is notified only when a
            // row actually opens.
            if (row.isExpandable()) {
                row.setExpanded(true);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * The title column gets the description's title and the last-price column gets its subtitle,
     * each as display text; refresh then redraws the table.
     */
    public void updateHeaders() {
        ScannerPresenter presenter = getPresenter();
        ScanDescription sparams = presenter.getDescription();
        titleModel.setHeaders(new String[]{StringUtils.toDisplayText(sparams.getTitle())});
        headerModel.setHeaders(new String[]{StringUtils.toDisplayText(sparams.getSubtitle())});
        refresh();
    }
}

package atws.shared.ui.table;

import android.app.Activity;

import java.util.List;

/**
 * A list-view table over a model: the columns are given as column factories, the rows are the model's.
 * A table given no model makes its own with newRowFor.
 */
public abstract class TableAdapter extends BaseTableAdapter {
    public final TableModel model;

    public TableAdapter(Activity activity, TableModel model, int rowLayoutId, BaseTableRowFactory[] columns) {
        super(activity, rowLayoutId, new TableLayout(TableLayout.columnsOf(columns)));
        this.model = model != null ? model : newRowFor(this);
    }

    /** The model that this table shows. */
    public abstract TableModel newRowFor(TableAdapter adapter);

    public TableModel getModel() {
        return model;
    }

    @Override
    public List loadRows() {
        return model != null ? model.getRows() : new java.util.ArrayList();
    }

    /** The table was put on a list: the model asks for its data and the rows show. */
    public void onAttached() {
        if (model != null) {
            model.requestData();
        }
        refresh();
    }

    /** The table left its list: the rows it kept are dropped (the next attach loads them again). */
    public void onDetached() {
        resetCachedRows();
    }

    /** Reloads the rows and redraws the table (after its headers or rows changed). */
    public void refresh() {
        resetCachedRows();
        refreshAllRows();
        notifyDataSetChanged();
    }
}

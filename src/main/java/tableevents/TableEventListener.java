package tableevents;

import atws.shared.ui.table.FixedTableModelView;
import atws.shared.ui.table.TableModel;

/**
 * What a table model hears from its table: the table was created over it, another view shows it,
 * its data is all there, the progress indicator is to show or hide.
 */
public interface TableEventListener {
    void ensureActivityHelper();

    void onDataDone();

    void onTableCreated();

    void setProgressVisible(boolean showProgress);

    void onModelViewChanged(FixedTableModelView view);

    TableModel getModel();
}

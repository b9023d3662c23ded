/*
 * Adapts a portfolio table to an externally supplied TableController, which is held in
 * controller3, and serves as its own TableModel. Data-done, table-created, model-view reset,
 * scroll, refresh and change notifications are all forwarded to that controller. setController
 * must run before any of these callbacks, because each one dereferences the field directly.
 */
package atws.activity.portfolio;

import atws.activity.base.BaseActivity;
import atws.shared.ui.table.FixedTableModelView;
import atws.shared.ui.table.TableModel;

import tablecontrol.TableController;

import tableevents.TableEventListener;

import positionrows.PositionModel;

public abstract class PortfolioActivityBase extends PortfolioTableBase implements TableEventListener, PositionModel {
  public TableController controller3;
  
  public PortfolioActivityBase( PortfolioAdapter2 adapter )
  {
    super( adapter );
  }
  
  @Override
  public void ensureActivityHelper() {
    BaseActivity.ensureHelper();
  }

  @Override
  public void onDataDone() {
    // The controller is told first. Then, only when the table view is a PortfolioAdapter2, the
    // adapter is told the data changed, with false passed.
    controller3.onDataDone();
    if (getTableView() instanceof PortfolioAdapter2) {
      ((PortfolioAdapter2) getTableView()).onDataChanged(false);
    }
  }
  
  @Override
  public void onTableCreated() {
    super.onTableCreated();
    controller3.onTableCreated();
  }
  
  @Override
  public void setProgressVisible(boolean showProgress) {
    PortfolioPresenter portfolioPresenter = (PortfolioPresenter)getPresenter();
    if (portfolioPresenter != null ) {
      portfolioPresenter.setProgressVisible(showProgress);
    }
  }

  @Override
  public void onModelViewChanged(final FixedTableModelView lookingFor) {
    super.onModelViewChanged(lookingFor);
    // A null view is the only case that resets the controller; non-null views go only to the
    // superclass.
    if ( lookingFor == null ) {
      controller3.onModelViewReset();
    }
  }
  
  
  @Override
  public TableModel getModel() {
    return this;
  }

  public TableController getController() {
    return controller3;
  }
  
  public void setController( TableController controller )
  {
    controller3 = controller;
  }
    
  public void scroll( int direction, boolean all )
  {
    controller3.scroll( direction, all );
  }

  public void refreshAll() {
    getController().refresh( true );
  }

  public void notifyDataChanged() {
    getController().notifyDataChanged();
  }

}

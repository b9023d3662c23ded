/*
 * Portfolio table adapter that passes progress changes on to its fragment's loading state.
 * setProgressVisible posts the change through postAction. The posted action applies it only if the
 * fragment is still attached when it runs, so updates after detaching are dropped.
 */
package atws.activity.portfolio;

import atws.shared.ui.table.TableHost;
import atws.shared.ui.table.TableLayout;
import atws.shared.ui.table.TableModel;

import uportfolio.UPortfolioType;

public abstract class PortfolioPresenter extends PortfolioAdapter2 {

	public PortfolioActivityBase getTableAdapter() {
		// The cast assumes the table model is a PortfolioActivityBase.
		return (PortfolioActivityBase) getModel();
	}

	public PortfolioPresenter(TableHost host, UPortfolioType pType, TableModel tableModel, int mainRowLayoutId, int headerLayoutId, int tiledRowLayoutId, TableLayout tl) {
		super(host, pType, tableModel, mainRowLayoutId, headerLayoutId, tiledRowLayoutId, tl);
	}

	private void applyFragmentState(boolean pending) {
		if (isFragmentAttached()) {
			getPortfolioFragment().setLoading(pending);
		}
	}

	private PortfolioView getPortfolioFragment() {
		// The cast assumes the fragment implements PortfolioView.
		return (PortfolioView) getFragment();
	}

	/** The page's loading state follows the table's progress. */
	public void setProgressVisible(boolean visible) {
		refreshDeferred(visible);
	}

	public void refreshDeferred(final boolean pending) {
		postAction(() -> applyFragmentState(pending));
	}
}

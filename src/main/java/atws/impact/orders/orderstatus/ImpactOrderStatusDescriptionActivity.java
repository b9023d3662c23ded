/*
 * Shows the order-status description fragment in a transparent, dialog-style, edge-to-edge
 * activity with no navigation menu or default header. Once the content is created, the toolbar's
 * navigation view is wired to act as a back press.
 */
package atws.impact.orders.orderstatus;

import android.os.Bundle;
import android.view.View;

import atws.activity.base.FragmentHostActivity;
import atws.shared.ui.TwsToolbar;

public final class ImpactOrderStatusDescriptionActivity extends FragmentHostActivity {

	@Override
	public boolean useDefaultHeader() {
		return false;
	}

	/**
	 * Static helper used by the click listener; it routes the tap through onBackPressed, the same
	 * path as the system back key.
	 */
	public static final void onNavigationClick(ImpactOrderStatusDescriptionActivity impactOrderStatusDescriptionActivity, View view) {
		impactOrderStatusDescriptionActivity.onBackPressed();
	}

	@Override
	public ImpactOrderStatusDescriptionFragment createMainFragment() {
		return new ImpactOrderStatusDescriptionFragment();
	}

	@Override
	public boolean isTransparent() {
		return true;
	}

	@Override
	public boolean showsNavigationMenu() {
		return false;
	}

	@Override
	public boolean isDialogStyle() {
		return true;
	}

	@Override
	public boolean isEdgeToEdge() {
		return true;
	}

	@Override
	public int getHeaderLayoutRes() {
		return 2131625671;
	}

	@Override
	public void onCreateContent(Bundle bundle) {
		super.onCreateContent(bundle);
		TwsToolbar primaryToolbar = getPrimaryToolbar();
		// Either the toolbar or its navigation view may be missing, and then no listener is set.
		if (primaryToolbar != null) {
			View navigationView = primaryToolbar.getNavigationView();
			if (navigationView != null) {
				navigationView.setOnClickListener(view -> ImpactOrderStatusDescriptionActivity.onNavigationClick(ImpactOrderStatusDescriptionActivity.this, view));
			}
		}
	}
}

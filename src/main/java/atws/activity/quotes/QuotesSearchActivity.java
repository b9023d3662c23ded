/*
 * A search-results variant of QuotesActivity that hosts a QuotesSearchFragment. Because isEnabled
 * is always false, it is never treated as a root screen: the toolbar shows back navigation and the
 * nav button goes back. It has no options menu, no tooltips and no search click listener.
 */
package atws.activity.quotes;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;

public class QuotesSearchActivity extends QuotesActivity {

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        View root = findViewById(2131429452);
        // The root view's background is cleared only when that view exists; the inherited
        // isTransparent reports true.
        if (root != null) {
            root.setBackgroundDrawable(null);
        }
    }

    @Override
    public BaseRegularQuotesFragment createMainFragment() {
        QuotesSearchFragment fr = new QuotesSearchFragment();
        fr.setArguments(getIntent().getExtras());
        return fr;
    }

    @Override
    public boolean supportsTooltips() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public int getHeaderLayoutRes() {
        return 2131625645;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void onNavMenuClick(View view) {
        onBackPressed();
    }

    @Override
    public View.OnClickListener createSearchClickListener() {
        return null;
    }

}

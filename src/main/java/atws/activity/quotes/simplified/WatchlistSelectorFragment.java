package atws.activity.quotes.simplified;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import atws.activity.quotes.QuotesFragment;
import atws.fragment.selector.BaseSelectorFragment;
import atws.app.R;
import resources.ResourceStrings;
import utils.Logger;

/**
 * The watchlist page of the main screen: the simplified watchlist when the user has it, else the
 * watchlist table. The choice is looked at again each time the page shows, so a change of the
 * setting swaps the page.
 */
public class WatchlistSelectorFragment extends BaseSelectorFragment<WatchlistSelectorFragment.SelectorViewModel> {

    /** The two watchlist pages. */
    public enum WatchlistFragmentType {
        REGULAR(QuotesFragment.class),
        SIMPLIFIED(SimplifiedWatchlistFragment.class);

        public final Class<? extends Fragment> fragmentClass;

        WatchlistFragmentType(Class<? extends Fragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
        }

        public Class<? extends Fragment> fragmentClass() {
            return fragmentClass;
        }

        /** The page the user has now. */
        public static WatchlistFragmentType getCurrent() {
            return SimplifiedWatchlistFragment.isSimplifiedWatchlistEnabled() ? SIMPLIFIED : REGULAR;
        }

        public Fragment newFragment() {
            try {
                return fragmentClass.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + fragmentClass, e);
            }
        }
    }

    /** Which watchlist page to show. */
    public static class SelectorViewModel extends BaseSelectorFragment.SelectorViewModel {
        public final MutableLiveData<WatchlistFragmentType> type = new MutableLiveData<>(WatchlistFragmentType.getCurrent());

        @Override
        public boolean usesRefreshTask() {
            return true;
        }

        @Override
        public void loadData() {
            WatchlistFragmentType current = WatchlistFragmentType.getCurrent();
            if (current != type.getValue()) {
                type.setValue(current);
            }
        }
    }

    public static WatchlistSelectorFragment newInstance() {
        return new WatchlistSelectorFragment();
    }

    @Override
    public SelectorViewModel createViewModel() {
        return new ViewModelProvider(this).get(SelectorViewModel.class);
    }

    @Override
    public void onViewCreatedGuarded(@NonNull View view, Bundle savedInstanceState) {
        getViewModel().type.observe(getViewLifecycleOwner(), type -> {
            Logger.log("WatchlistSelectorFragment: showing " + type, true);
            replaceChildFragment(type.newFragment(), type.name());
        });
    }

    @Override
    public String getTitle() {
        return ResourceStrings.getString(R.string.WATCHLIST);
    }
}

package atws.fragment.selector;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModel;

import java.util.List;

import atws.activity.base.ActivityCallbacks;
import atws.activity.base.BaseFragment;
import atws.activity.main.RootContainerActivity;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.configmenu.ConfigMenuProvider;

/**
 * A main page that shows one of several pages, picked by its view model (a version, a setting):
 * the picked page is its only child, and a new pick replaces it. A view model that refreshes is
 * asked again each time the page shows.
 */
public abstract class BaseSelectorFragment<VM extends BaseSelectorFragment.SelectorViewModel> extends BaseFragment<BaseSubscription>
        implements RootContainerActivity.ContainerFragment {

    /** Picks the page to show. */
    public static class SelectorViewModel extends ViewModel {
        /** The pick is made again each time the page shows. */
        public boolean usesRefreshTask() {
            return false;
        }

        public void loadData() {
        }

        public void refresh() {
            loadData();
        }
    }

    private VM viewModel;

    public abstract VM createViewModel();

    public VM getViewModel() {
        if (viewModel == null) {
            viewModel = createViewModel();
        }
        return viewModel;
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        getViewModel();
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(R.id.selector_container);
        return frame;
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        if (getViewModel().usesRefreshTask()) {
            getViewModel().refresh();
        }
    }

    /** Shows the page under the tag, unless the page of that tag shows already. */
    public void replaceChildFragment(Fragment fragment, String tag) {
        FragmentManager manager = getChildFragmentManager();
        Fragment current = manager.findFragmentById(R.id.selector_container);
        if (current != null && tag.equals(current.getTag())) {
            return;
        }
        if (fragment.getArguments() == null && getArguments() != null) {
            fragment.setArguments(new Bundle(getArguments()));
        }
        manager.beginTransaction().replace(R.id.selector_container, fragment, tag).commitNowAllowingStateLoss();
    }

    public void addSelectorFragment(Fragment fragment, String tag) {
        replaceChildFragment(fragment, tag);
    }

    /** The page shown now, when it is a page of the app. */
    public ActivityCallbacks getChildCallbacks() {
        Fragment child = isAdded() ? getChildFragmentManager().findFragmentById(R.id.selector_container) : null;
        return child instanceof ActivityCallbacks ? (ActivityCallbacks) child : null;
    }

    /** The page menu's items are the shown page's. */
    @Override
    public List getConfigItems() {
        ActivityCallbacks child = getChildCallbacks();
        return child instanceof ConfigMenuProvider ? ((ConfigMenuProvider) child).getConfigItems() : RootContainerActivity.ContainerFragment.super.getConfigItems();
    }

    /** The shown page's dialogs (its page menu's) are the page's to make and prepare. */
    @Override
    public Dialog createDialog(int dialogId, Bundle args, Activity activity) {
        ActivityCallbacks child = getChildCallbacks();
        Dialog dialog = child != null ? child.createDialog(dialogId, args, activity) : null;
        return dialog != null ? dialog : super.createDialog(dialogId, args, activity);
    }

    @Override
    public boolean onDialogResult(int dialogId, Dialog dialog, Bundle args) {
        ActivityCallbacks child = getChildCallbacks();
        return child != null && child.onDialogResult(dialogId, dialog, args) || super.onDialogResult(dialogId, dialog, args);
    }

    public boolean isMenuEnabled() {
        return true;
    }

    public boolean retainsInstance() {
        return false;
    }

    public String getFragmentName() {
        return getClass().getSimpleName();
    }

    public String getLoggerName() {
        return getFragmentName();
    }

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... additionalParams) {
        return new BaseSubscription(key);
    }
}

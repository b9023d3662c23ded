package atws.activity.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.FragmentStateMask;

import org.json.JSONException;

public abstract class BaseFragment<T extends BaseSubscription> extends SharedBaseFragment<T> {

    /** onCreate's body; most screens give it as onCreateGuarded2. */
    @Override
    public void onCreateGuarded(Bundle savedInstanceState) throws JSONException {
        onCreateGuarded2(savedInstanceState);
    }

    public void onCreateGuarded2(Bundle savedInstanceState) throws JSONException {
        onCreateFragment(savedInstanceState);
    }

    /** The fragment's own onCreate body, for screens that name it so. */
    public void onCreateFragment(Bundle savedInstanceState) {
    }

    /** onCreateView's body; screens give it as createViewGuarded or as createFragmentView. */
    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createFragmentView(inflater, container, savedInstanceState);
    }

    /** The fragment's view; none by default, as with Fragment.onCreateView. */
    public View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        onFragmentViewCreated(view, savedInstanceState);
    }

    /** The fragment's own onViewCreated body, for screens that name it so. */
    public void onFragmentViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        onFragmentViewDestroyed();
    }

    /** The fragment's view was destroyed: what is bound to it is released here. */
    public void onFragmentViewDestroyed() {
    }

    /** onAttach's body; screens give it as onAttachGuarded2. */
    @Override
    public void onAttachGuarded(Context context) {
        onAttachGuarded2(context);
    }

    public void onAttachGuarded2(Context context) {
    }

    @Override
    public T getSubscription4() {
        return getSubscription();
    }

    @Override
    public void onResumeGuarded() {
        FragmentActivity fragmentActivity = getActivity();
        // Only FragmentHostActivity hosts are told about this fragment. The superclass resume
        // logic is not invoked here.
        if (fragmentActivity instanceof FragmentHostActivity) {
            ((FragmentHostActivity)fragmentActivity).onMainFragmentSet(this);
        }
    }

    @Nullable
    public BaseActivity getBaseActivity2() {
        final FragmentActivity a = getActivity();
        // Null when detached or when hosted by an activity that is not a BaseActivity.
        return a instanceof BaseActivity ? (BaseActivity) a: null;
    }

    /** The page menu (the activity's config dialog) closes. */
    public void dismissConfigDialog() {
        BaseActivity activity = getBaseActivity2();
        if (activity != null) {
            activity.dismissConfigDialog();
        }
    }

    @Override
    @Nullable
    public FragmentStateMask getAccountPanel() {

        final FragmentActivity activity = getActivity();
        return activity instanceof BaseActivity ? ((BaseActivity)activity).getAccountPanel(): null;
    }

    @Override
    public boolean hasRootLayout() {
        FragmentActivity activity = getActivity();
        // With no BaseActivity host, including a null activity, this reports true.
        return !(activity instanceof BaseActivity) || ((BaseActivity) activity).hasRootLayout();
    }

    /** Whether back leaves the screen showing this fragment; as BaseActivity.isBackAllowed, yes unless a screen says no. */
    public boolean canNavigateBack() {
        return true;
    }
}

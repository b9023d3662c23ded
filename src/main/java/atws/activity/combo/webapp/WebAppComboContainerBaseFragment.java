package atws.activity.combo.webapp;

import atws.activity.melneno.restapiwebapp.common.ContainerForWebAppWithAccountSelector;

import utils.FeaturesHelper;

/**
 * Base for containers that wrap a WebAppComboFragment behind an account selector. Account changes
 * are refused, the selector also needs the option chain feature flag, and the child comes from
 * createFragment carrying this container's own arguments.
 */
public abstract class WebAppComboContainerBaseFragment<T extends WebAppComboFragment<?>> extends ContainerForWebAppWithAccountSelector<T> {

    @Override
    public boolean isAccountChangeAllowed() {
        return false;
    }

    @Override
    public long getAllocationMask() {
        return 65L;
    }

    @Override
    public boolean isSelectorEnabled2() {
        return super.isSelectorEnabled2() && FeaturesHelper.instance().isOptionChainAccountSelectorEnabled();
    }

    @Override
    @SuppressWarnings("unchecked")
    public T createChildFragment() {
        // The cast is unchecked, so createFragment must return an instance of T.
        T fragment = (T) createFragment();
        fragment.setArguments(getArguments());
        return fragment;
    }

    public abstract WebAppComboFragment<?> createFragment();

    /** The name the container goes by (in logs and fragment tags). */
    public String getFragmentName() {
        return getClass().getSimpleName();
    }
}

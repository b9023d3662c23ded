/*
 * Container whose child is always a plain WebAppComboFragment and whose reported name is fixed.
 */
package atws.activity.combo.webapp;

public final class WebAppComboContainerLeafFragment extends WebAppComboContainerBaseFragment<WebAppComboFragment<?>> {

    @Override
    public WebAppComboFragment<?> createFragment() {
        return new WebAppComboFragment<>();
    }

    @Override
    public String getFragmentName() {
        return "WebAppComboContainerLeafFragment";
    }
}

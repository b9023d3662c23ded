/*
 * Hosts the carbon offsets web app inside an account-selector container and builds the child
 * through the web app fragment's factory from this fragment's arguments. The notification shows
 * only when the arguments yield no web app context, or a context whose URL is empty.
 */
package atws.impact.carbonoffsets;

import common.StringUtils;

import atws.impact.lens.ImpactContainerForWebAppWithAccountSelector;
import atws.shared.util.WebAppArgsReader;
import atws.shared.web.WebAppContext;

public final class CarbonOffsetsContainerFragment extends ImpactContainerForWebAppWithAccountSelector<CarbonOffsetsWebAppFragment> {
    @Override
    public boolean isNotificationVisible() {
        WebAppContext conf = WebAppArgsReader.read(getArguments());
        return StringUtils.isEmpty(conf != null ? conf.getUrl() : null);
    }

    @Override
    public CarbonOffsetsWebAppFragment createChildFragment() {
        return CarbonOffsetsWebAppFragment.FACTORY.create(getArguments());
    }
}

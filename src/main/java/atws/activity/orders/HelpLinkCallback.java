package atws.activity.orders;

import atws.shared.util.BaseUIUtil;
import atws.shared.util.LinksUtils;

/**
 * Opens the help page that the mid price help sheet asked for, from the sheet's screen.
 */
public class HelpLinkCallback implements LinksUtils.LinkCallback {
    private final MidPriceHelpBottomSheet m_sheet;

    public HelpLinkCallback(MidPriceHelpBottomSheet sheet) {
        m_sheet = sheet;
    }

    @Override
    public void onResult(Object url) {
        if (url != null && m_sheet.getActivity() != null) {
            BaseUIUtil.openUrl(m_sheet.getActivity(), url.toString());
        }
    }
}

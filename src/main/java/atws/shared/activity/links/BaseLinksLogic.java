package atws.shared.activity.links;

import android.app.Activity;
import android.os.Bundle;

import atws.shared.app.BaseClient;

import control.ServiceLocator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import links.LinkEntry;
import links.VideoLinkCallback;

import utils.Logger;

/**
 * The server links of one link type (the "atws.activity.links.linksType" extra): asked for on init, the visible
 * ones handed to onLinksReceived while the provider can show them, and opened in the browser when chosen.
 */
public abstract class BaseLinksLogic {
    public static final String LINKS_TYPE = "atws.activity.links.linksType";

    private LinksProvider m_provider;
    private String m_linksType;

    public void init(LinksProvider provider, Bundle extras) {
        m_provider = provider;
        m_linksType = extras != null ? extras.getString(LINKS_TYPE) : null;
        if (m_linksType != null) {
            requestLinks(m_linksType);
        }
    }

    public LinksProvider listener() {
        return m_provider;
    }

    public boolean hasHeader() {
        return true;
    }

    public boolean hasContent() {
        return false;
    }

    public abstract void onLinksReceived(List<LinkEntry> links);

    public abstract void onLinkSelected(int index);

    public void openLink(Activity activity, LinkEntry link) {
        if (link != null && link.url() != null) {
            BaseClient.instance().openUrl(activity, link.url());
        }
    }

    private void requestLinks(final String linksType) {
        ServiceLocator.getInstance().request(linksType, new VideoLinkCallback() {
            @Override
            public void onResult(Map links) {
                final List<LinkEntry> visible = new ArrayList<>();
                Object list = links != null ? links.get(linksType) : null;
                if (list instanceof List) {
                    for (Object o : (List<?>) list) {
                        if (o instanceof LinkEntry && !((LinkEntry) o).isHidden()) {
                            visible.add((LinkEntry) o);
                        }
                    }
                }
                LinksProvider provider = m_provider;
                if (provider != null && provider.canShowLinks()) {
                    provider.getActivity().runOnUiThread(() -> BaseLinksLogic.this.onLinksReceived(visible));
                }
            }

            @Override
            public void onLinksError(String reason) {
                Logger.warning("links of " + linksType + " not received: " + reason);
            }
        });
    }
}

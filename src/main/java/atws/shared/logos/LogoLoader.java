package atws.shared.logos;

import app.contract.SecurityType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import remotefileloader.BaseRemoteFileDownloader;

/**
 * Loads the company logos of a list's items (orders, recurring investments) and tells its listener
 * which items' logos have arrived, so that it redraws those. Several items may share one logo.
 */
public class LogoLoader implements BaseRemoteFileDownloader.LogoDownloadListener {

    public interface Listener {
        /** The logos of these items are loaded. */
        void onLogosLoaded(List<String> itemIds);

        /** A row needs the logo of this contract for this item. */
        void onLogoRequested(String itemId, int conid, SecurityType secType, String logoTheme);
    }

    private final Listener m_listener;
    /** The items waiting for each requested logo, by its query. */
    private final Map<String, List<String>> m_waiting = new HashMap<>();

    public LogoLoader(Listener listener) {
        m_listener = listener;
    }

    /** Asks for the logo of the contract; types that have no company logo are skipped. */
    public void requestLogo(String itemId, int conid, SecurityType secType, String logoTheme) {
        if (secType != null && !CompanyLogoManager.isSupported(secType)) {
            return;
        }
        CompanyLogoManager manager = CompanyLogoManager.getInstance();
        CompanyLogoManager.CompanyLogoType type = CompanyLogoManager.CompanyLogoType.MARK_SMALL;
        String query = manager.buildLogoUrl(conid, type, logoTheme);
        synchronized (m_waiting) {
            if (m_waiting.isEmpty()) {
                manager.addListener(this);
            }
            m_waiting.computeIfAbsent(query, q -> new ArrayList<>()).add(itemId);
        }
        manager.requestLogoForConid(conid, type, logoTheme);
    }

    @Override
    public void onDownloaded(String query, String param) {
        List<String> items;
        synchronized (m_waiting) {
            items = m_waiting.remove(query);
            if (m_waiting.isEmpty()) {
                CompanyLogoManager.getInstance().removeListener(this);
            }
        }
        if (items != null) {
            m_listener.onLogosLoaded(items);
        }
    }
}

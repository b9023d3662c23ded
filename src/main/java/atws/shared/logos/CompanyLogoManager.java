/*
 * Facade over the shared logo loader: every instance method fetches the loader singleton and
 * forwards the call to it. Requests, listeners, cancellation and reset therefore all act on one
 * loader's state. The manager holds no state of its own besides its lazily created shared
 * instance. Callers pick a CompanyLogoType, which fixes the query's type name and largest size,
 * and then either let the theme decide the logo id or pass one themselves.
 */
package atws.shared.logos;

import app.contract.SecurityType;

import control2.BaseHandler;

import control.Instrument;

import java.util.concurrent.atomic.AtomicReference;

import remotefileloader.BaseRemoteFileDownloader;

/**
 * Downloads and provides company logos for instruments (stocks, index, ETFs, warrants).
 * <p>
 * Singleton-style Service
 */
public class CompanyLogoManager {

    public enum CompanyLogoType {

        /**
         * The only logo type: "mark" goes into the query's type field, and 64 dp is the size the
         * loader scales to before applying the pixel cap.
         */
        MARK_SMALL("mark_small", "mark", 64);

        private final String m_id;
        private final String m_type;
        private final int m_largestSupportedSizeDp;

        CompanyLogoType(String _id, String _type, int _largestSupportedSizeDp) {
            m_id = _id;
            m_type = _type;
            m_largestSupportedSizeDp = _largestSupportedSizeDp;
        }

        public String id() {
            return m_id;
        }

        public int largestSupportedSizeDp() {
            return m_largestSupportedSizeDp;
        }

        public String type() {
            return m_type;
        }
    }

    public static final AtomicReference<CompanyLogoManager> instanceRef = new AtomicReference<>();

    public static CompanyLogoManager getInstance() {
        // Same lazy pattern as the loader: ensureInstance may run again when threads contend, but
        // only the stored instance is returned.
        return instanceRef.updateAndGet(CompanyLogoManager::ensureInstance);
    }

    public static CompanyLogoManager ensureInstance(CompanyLogoManager instance) {
        if (instance == null) {
            instance = new CompanyLogoManager();
        }
        return instance;
    }

    public static String encodeLogoParam(String param) {
        return CompanyLogoLoader.encodeUrlParam(param);
    }

    public static boolean isSupported(SecurityType type) {
        return CompanyLogoLoader.isSupportedType(type);
    }

    public void reset() {
        // Resets the same shared loader that every other method here uses.
        CompanyLogoLoader loader = BenzingaLogoLoader.getInstance();
        loader.reset();
    }

    public void requestLogo(Instrument instrument, CompanyLogoType type) {
        requestLogoWithId(instrument, type, CompanyLogoLoader.getLogoId());
    }

    public void requestLogoWithId(Instrument instrument, CompanyLogoType type, String logoId) {
        CompanyLogoLoader loader = BenzingaLogoLoader.getInstance();
        // The instrument and its contract must be non-null here, since the conid is read from
        // them; an invalid conid makes the loader skip the request.
        loader.requestLogo(instrument.getContract().conid(), type, logoId);
    }

    public void requestLogoForConid(Integer conid, CompanyLogoType type, String logoId) {
        CompanyLogoLoader loader = BenzingaLogoLoader.getInstance();
        loader.requestLogo(conid, type, logoId);
    }

    public String buildLogoUrl(int conid, CompanyLogoType type, String param) {
        CompanyLogoLoader loader = BenzingaLogoLoader.getInstance();
        // Returns only the query string; the loader's buildUrl is what puts the base url and '?'
        // in front of it.
        return loader.buildImageQuery(conid, type, param);
    }

    public void requestLogoWithSize(Instrument instrument, CompanyLogoType type, int sizeDp, BaseHandler.ResultListener callback) {
        CompanyLogoLoader loader = BenzingaLogoLoader.getInstance();
        loader.requestLogoWithSize(instrument, type, sizeDp, callback);
    }

    public void requestLogoForConidWithSize(Integer conid, CompanyLogoType type, int sizeDp, BaseHandler.ResultListener callback) {
        // The size becomes the identifier, so 48 dp gives "48". The loader passes that to
        // loadFile, while the query itself uses the theme logo id.
        requestLogoByIdentifier(conid, type, String.valueOf(sizeDp), callback);
    }

    public void requestLogoByIdentifier(Integer conid, CompanyLogoType type, String identifier, BaseHandler.ResultListener callback) {
        CompanyLogoLoader loader = BenzingaLogoLoader.getInstance();
        loader.requestLogoById(conid, type, identifier, callback);
    }

    public void cancelAll() {
        CompanyLogoLoader loader = BenzingaLogoLoader.getInstance();
        // Cancels on the shared loader, so it also stops requests that other callers started.
        loader.cancelAll();
    }

    public void addListener(BaseRemoteFileDownloader.LogoDownloadListener callback) {
        CompanyLogoLoader loader = BenzingaLogoLoader.getInstance();
        // Listeners are added to the shared loader, not to this manager.
        loader.addListener(callback);
    }

    public void removeListener(BaseRemoteFileDownloader.LogoDownloadListener callback) {
        CompanyLogoLoader loader = BenzingaLogoLoader.getInstance();
        loader.removeListener(callback);
    }
}

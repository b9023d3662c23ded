/*
 * Base for logo loaders that turn a contract id into an image query and send it through the
 * inherited download, loadFile or getBitmap calls. The service url is resolved first, through
 * requestLinks. Subclasses supply the query format and the link path, and most queries end with
 * the current theme's logo id. When the conid is invalid no query is built: requestLogo then does
 * nothing, while the other request methods still call loadFile or getBitmap with a null query.
 */
package atws.shared.logos;

import app.contract.SecurityType;

import control2.BaseHandler;
import control2.MessageSerializer;

import app.webdata.ListUtils;
import common.MessageDefaults;

import android.graphics.Bitmap;


import atws.shared.persistent.PersistentSettings;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.ThemeUtil;

import control.ServiceLocator;
import control.Instrument;

import common.StringUtils;

import links.DepositDestination;
import links.LinkEntry;
import links.VideoLinkCallback;

import java.util.List;
import java.util.Map;

import utils.Logger;
import utils.TextFormatter;

/**
 * Company Logo Loader
 */
public abstract class CompanyLogoLoader extends BaseHandler {

    /**
     * Only these security types get logos; isSupportedType checks membership with contains, so any
     * other type gives false.
     */
    public static final List supportedTypes = ListUtils.listOf(SecurityType.STOCK, SecurityType.INDEX, SecurityType.ETF, SecurityType.FUND, SecurityType.WARRANT);

    public abstract String buildImageQuery(int conid, CompanyLogoManager.CompanyLogoType type, String suffix);

    public abstract String getLinkPath();

    @Override
    public String buildUrl(String query) {
        // The base url comes from the parent with an empty query, and the query follows after a
        // '?', giving base + "?conid=...".
        String uri = super.buildUrl("");
        return uri + "?" + query;
    }

    public static String encodeUrlParam(String s) {
        return TextFormatter.encode(s);
    }

    public static String getLogoId() {
        // The logo id is read again on every call, so a query built after a theme change uses the
        // new theme's id.
        return ThemeUtil.getThemeType(app.navigation.ServiceLocator.getPlatformServices().getContext()).getIdForLogo();
    }

    public static boolean isSupportedType(SecurityType secType) {
        return supportedTypes.contains(secType);
    }

    public void requestLogo(Integer contConId, CompanyLogoManager.CompanyLogoType type, String param) {
        if (!Logger.isInvalid(contConId)) {
            String uri = buildImageQuery(contConId, type, param);
            download(uri);
        }
    }

    public void requestLogoWithSize(Instrument instr, CompanyLogoManager.CompanyLogoType type, int sizeDp, BaseHandler.ResultListener callback) {
        // The size in dp goes to loadFile as its param, so 32 becomes "32"; the query itself
        // carries the theme logo id, not the size.
        requestLogoForContract(instr, type, String.valueOf(sizeDp), callback);
    }

    public void requestLogoForContract(Instrument instr, CompanyLogoManager.CompanyLogoType type, String param, BaseHandler.ResultListener callback) {
        String uri = null;
        if (instr != null) {
            // The query is built only when both an instrument and a conid are present; otherwise
            // loadFile still gets a null uri, together with param and callback.
            if (!StringUtils.isNull(instr.getContract().conid())) {
                uri = buildImageQuery(instr.getContract().conid(), type, getLogoId());
            }
        }
        loadFile(uri, param, callback);
    }

    public void requestLogoById(Integer conId, CompanyLogoManager.CompanyLogoType type, String param, BaseHandler.ResultListener callback) {
        String uri = null;
        if (!Logger.isInvalid(conId)) {
            uri = buildImageQuery(conId.intValue(), type, getLogoId());
        }
        loadFile(uri, param, callback);
    }

    public Bitmap loadLogoBitmap(Integer conId, CompanyLogoManager.CompanyLogoType type) {
        String uri = null;
        if (!Logger.isInvalid(conId)) {
            uri = buildImageQuery(conId.intValue(), type, getLogoId());
        }
        // getBitmap receives null when conId is invalid; what it returns in that case rests with
        // the parent.
        return getBitmap(uri);
    }

    @Override
    public MessageSerializer serializer() {
        return MessageDefaults.defaultSerializer();
    }

    @Override
    public void requestLinks() {
        // The result arrives through the callback. A failure is only logged and leaves the link
        // url unset.
        ServiceLocator.instance().requestLinks(DepositDestination.COMPANY_LOGOS, new VideoLinkCallback() {
            @Override
            public void onFailed(String err) {
                log().warn(".requestLinks.failed: " + err);
            }

            @Override
            public void onLinks(Map links) {
                // The link map is logged only in its formatted form, and as null when the map is
                // empty.
                String linksText = !StringUtils.isEmptyMap(links) ? links.toString() : null;
                if (StringUtils.isNotEmpty(linksText)) {
                    linksText = BaseUIUtil.formatForLog(linksText);
                }

                log().info(".requestLinks.onLinks OK: " + linksText);

                LinkEntry link = ServiceLocator.findLink(DepositDestination.COMPANY_LOGOS, links);
                if (link != null) {
                    String url = null;

                    // On a public network the url is the link's base url plus the subclass link
                    // path. Otherwise a fixed proxy url is used, and the returned base url is
                    // ignored.
                    if (PersistentSettings.instance.isPublicNetwork()) {
                        url = link.baseUrl() +  getLinkPath();
                    } else {
                        url = "https://api.example/tws.proxy/benzinga/v2/image/search";
                    }

                    // The url is stored before onLinksLoaded is signalled.
                    setLinkUrl(url);
                    onLinksLoaded();

                } else {
                    log().warn(".requestLinks.onLinks. Link data was not found in response");
                }

            }
        });
    }

}

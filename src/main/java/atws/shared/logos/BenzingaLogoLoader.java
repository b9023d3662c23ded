/*
 * Builds the logo image query for the one concrete logo loader, which is kept as a lazily created
 * shared instance. It also supplies the link path that the parent loader appends to the service
 * base url on public networks.
 */
package atws.shared.logos;

import atws.shared.util.BaseUIUtil;

import common.StringUtils;

import java.util.concurrent.atomic.AtomicReference;

public class BenzingaLogoLoader extends CompanyLogoLoader {

    public static final AtomicReference<BenzingaLogoLoader> instanceRef = new AtomicReference<>();

    public static BenzingaLogoLoader getInstance() {
        // updateAndGet may call ensureInstance more than once when threads contend, but only the
        // instance that wins the update is stored and returned.
        return instanceRef.updateAndGet(BenzingaLogoLoader::ensureInstance);
    }

    public static BenzingaLogoLoader ensureInstance(BenzingaLogoLoader instance) {
        if (instance == null) {
            instance = new BenzingaLogoLoader();
        }
        return instance;
    }

    @Override
    public String loaderName() {
        return "StockLogoLoader";
    }

    @Override
    public String buildImageQuery(int conId, CompanyLogoManager.CompanyLogoType type, String id) {
        int sizeDp = type.largestSupportedSizeDp();
        int sizePx = BaseUIUtil.dpToPx(sizeDp);
        sizePx = Math.min(sizePx, 160); // logo scale is capped at 160 px

        // Example: type "mark" and id "x" give type=mark_x, together with composite_radius=50 and
        // a square scale such as 160x160.
        String uri = "conid=" + StringUtils.asString(conId) +
                "&" + "type=" + type.type() + "_" + id +
                "&" + "composite_radius=50" +
                "&" + "scale=" + sizePx + "x" + sizePx;

        return uri;
    }

    @Override
    public String getLinkPath() {
        return "tws.proxy/public/icons/benzinga";
    }

}

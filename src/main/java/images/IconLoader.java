package images;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import control.ServiceLocator;

import control2.BaseHandler;

import links.DepositDestination;
import links.LinkEntry;
import links.VideoLinkCallback;

/**
 * Loads the small icons of the app's rows (a currency's flag), by their path under the logos link.
 * A load names the view it is for (its id): when a view asks for another icon before the first one
 * came in, only the last one is shown in it.
 */
public final class IconLoader extends BaseHandler {
    private static final IconLoader s_instance = new IconLoader();

    private final Map<Integer, String> m_pending = new HashMap<>();

    public static IconLoader instance() {
        return s_instance;
    }

    /** The icon of a currency (its flag); null when there is no currency. */
    public static String currencyIconUrl(String currency) {
        return currency == null || currency.isEmpty() ? null : "currency/" + currency.toUpperCase(java.util.Locale.ROOT) + ".png";
    }

    /** The icon of a language (its flag), by the language's name. */
    public static String cacheFileName(String locale) {
        return "locale/" + locale + ".png";
    }

    /** Gives the callback the icon of url for the view id (the icon is cached once loaded). */
    public void load(String url, final int id, final Consumer<Bitmap> callback) {
        if (url == null) {
            return;
        }
        synchronized (m_pending) {
            m_pending.put(id, url);
        }
        loadFile(url, null, bitmap -> {
            synchronized (m_pending) {
                if (!url.equals(m_pending.get(id))) {
                    return; // the view asked for another icon since
                }
                m_pending.remove(id);
            }
            if (bitmap != null) {
                callback.accept(bitmap);
            }
        });
    }

    @Override
    public String loaderName() {
        return "IconLoader";
    }

    @Override
    public void requestLinks() {
        ServiceLocator.instance().requestLinks(DepositDestination.COMPANY_LOGOS, new VideoLinkCallback() {
            @Override
            public void onLinksResolved(Map<String, LinkEntry> links) {
                LinkEntry link = ServiceLocator.findLink(DepositDestination.COMPANY_LOGOS, links);
                if (link == null) {
                    log().warn(".requestLinks: no icons link");
                    return;
                }
                setLinkUrl(link.baseUrl());
                onLinksLoaded();
            }

            @Override
            public void onLinksError(String reason) {
                log().warn(".requestLinks failed: " + reason);
            }
        });
    }
}

package atws.shared.web;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import webapp.WebAction;

/**
 * A page of a web app, known by the path element that names it; checks URLs (or their path elements) against
 * such pages.
 */
public class UrlChecker {
    /** The web app's start page: a path without elements, or only index.html. */
    public static final UrlChecker DEFAULT_PAGE = new UrlChecker("");
    /** Any page (a path with elements). */
    public static final UrlChecker ANY_PAGE = new UrlChecker("*");
    /** The pages of the account selector web app that take the web app style of the toolbar. */
    public static final List<UrlChecker> TOOLBAR_PATTERNS = Arrays.asList(new UrlChecker("give_search"), new UrlChecker("give_details"));
    /** News story pages, which show their own title. */
    public static final UrlChecker ALLOWED_TYPE = new UrlChecker("story");

    private final String m_name;

    public UrlChecker(String name) {
        m_name = name;
    }

    public String name() {
        return m_name;
    }

    /** The path elements of a URL (empty for none). */
    public static List<String> pathElements(String url) {
        List<String> out = new ArrayList<>();
        if (url != null) {
            for (String element : Uri.parse(url).getPathSegments()) {
                if (!element.isEmpty() && !"index.html".equals(element)) {
                    out.add(element);
                }
            }
        }
        return out;
    }

    public static boolean matches(UrlChecker page, List pathElements) {
        boolean empty = pathElements == null || pathElements.isEmpty();
        if (page == DEFAULT_PAGE) {
            return empty;
        }
        if (page == ANY_PAGE) {
            return !empty;
        }
        return !empty && pathElements.contains(page.m_name);
    }

    /** Whether one of the URLs is one of the pages. */
    public static boolean containsAny(List<UrlChecker> pages, List urls) {
        if (urls == null) {
            return false;
        }
        for (Object url : urls) {
            for (UrlChecker page : pages) {
                if (page != DEFAULT_PAGE && matches(page, pathElements(String.valueOf(url)))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether one of the pages is one that takes the web app style of the toolbar (TOOLBAR_PATTERNS). */
    public static boolean usesAlphaToolbar(List urls) {
        return containsAny(TOOLBAR_PATTERNS, urls);
    }

    public static boolean isAllowed(UrlChecker page, String url) {
        return matches(page, pathElements(url));
    }

    /** The start page of its web app (no path, or one element). */
    public static boolean isRootPage(String url) {
        return pathElements(url).size() <= 1;
    }

    public static boolean hasAction(WebAction action, List actions) {
        return actions != null && actions.contains(action.name());
    }

    public static boolean isNotEmpty(Collection list) {
        return list != null && !list.isEmpty();
    }
}

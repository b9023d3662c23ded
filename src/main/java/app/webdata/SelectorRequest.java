/*
 * A GET request with no body and a single query parameter, selector, read from the wrapped
 * criteria each time params is called. selector must be non-null, since params, equals and
 * hashCode all use it.
 */
package app.webdata;

import java.util.Map;
import java.util.Objects;

public class SelectorRequest implements ApiRequest {
    public final ScreenerCriteriaRequest selector;

    public SelectorRequest(final ScreenerCriteriaRequest selector) {
        this.selector = selector;
    }

    @Override
    public Map<String, String> params() {
        return SingleParamMap.mapOf("selector", selector.getSelector());
    }

    @Override
    public String body() {
        return null;
    }

    @Override
    public String method() {
        return "GET";
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final SelectorRequest that = (SelectorRequest) o;
        // Equality follows the wrapped criteria, so requests built from equal criteria compare
        // equal.
        return selector.equals(that.selector);
    }

    @Override
    public int hashCode() {
        return Objects.hash(selector);
    }
}

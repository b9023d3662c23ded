package app.webdata;

import java.util.Objects;

/**
 * What a screener request selects: the selector text (an asset class, or the selector of a saved
 * screener). It is the request's parameter, and requests for the same selector are one request.
 */
public final class ScreenerCriteriaRequest {
    public final String params;

    public ScreenerCriteriaRequest(String selector) {
        params = selector;
    }

    public String getSelector() {
        return params;
    }

    /** The selector, as the screener list reads a saved screener's and an asset class's name. */
    public String name() {
        return params;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ScreenerCriteriaRequest && Objects.equals(params, ((ScreenerCriteriaRequest) o).params);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(params);
    }

    @Override
    public String toString() {
        return "ScreenerCriteriaRequest[" + params + "]";
    }
}

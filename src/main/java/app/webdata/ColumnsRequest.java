/*
 * A GET request with no body whose query carries the three flags as "true" or "false". equals and
 * hashCode compare only these flags, so two requests with the same flags count as equal, also as
 * map keys.
 */
package app.webdata;

import java.util.Map;
import java.util.Objects;

public class ColumnsRequest implements ApiRequest {
    public final boolean includeBonds;
    public final boolean includeOptions;
    public final boolean mobileColumns;

    public ColumnsRequest(final boolean includeBonds, final boolean includeOptions, final boolean mobileColumns) {
        this.includeBonds = includeBonds;
        this.includeOptions = includeOptions;
        this.mobileColumns = mobileColumns;
    }

    @Override
    public Map<String, String> params() {
        // ParamMaps.mapOf returns a raw Map. The entries fit Map<String, String> because the keys
        // are literals and the values come from Boolean.toString.
        return ParamMaps.mapOf("includeBonds", Boolean.toString(includeBonds),
                "includeOptions", Boolean.toString(includeOptions),
                "mobileColumns", Boolean.toString(mobileColumns));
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
        final ColumnsRequest that = (ColumnsRequest) o;
        return includeBonds == that.includeBonds && includeOptions == that.includeOptions && mobileColumns == that.mobileColumns;
    }

    @Override
    public int hashCode() {
        return Objects.hash(includeBonds, includeOptions, mobileColumns);
    }
}

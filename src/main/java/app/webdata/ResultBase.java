/*
 * Base for parsed results: it keeps the source JSON and reads the required total field in the
 * constructor. If the JSON is null or lacks a readable total, the exception passes unchanged to
 * the caller, even when it is a checked JSONException. equals and hashCode use total together with
 * the JSON object.
 */
package app.webdata;

import java.util.Objects;

import org.json.JSONObject;

public abstract class ResultBase {
    public final int total;

    public JSONObject json;

    public ResultBase(final JSONObject json) {
        try {
            this.json = json;
            total = json.getInt("total");
        } catch (Throwable e) {
            // sneakyThrow never returns; the throw statement lets the compiler see that total is
            // always assigned.
            throw sneakyThrow(e);
        }
    }

    public int getTotal() {
        return total;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final ResultBase that = (ResultBase) o;
        return total == that.total && Objects.equals(json, that.json);
    }

    @Override
    public int hashCode() {
        return Objects.hash(json, total);
    }

    // Rethrows the caught exception unchanged, even when it is checked.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable e) throws T {
        throw (T) e;
    }

}

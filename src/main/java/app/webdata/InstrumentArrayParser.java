/*
 * Walks the optional instruments array of a result and passes each element, with the primary
 * filter registry, to parseItem. Subclasses call loadInstruments from their own constructors, once
 * their fields have been set up.
 */
package app.webdata;

import control.ControlRegistry;
import control.MarketDataRegistry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class InstrumentArrayParser extends ResultBase {
    public InstrumentArrayParser(final JSONObject json) {
        super(json);
    }

    public void loadInstruments() throws JSONException {
        // The same registry is used for every element of one call.
        MarketDataRegistry registry = ControlRegistry.getInstance().getOrCreatePrimaryFilter();
        final JSONArray jsonArray = json.optJSONArray("instruments");
        // optJSONArray gives null when the key is missing or not an array, so such a result parses
        // to nothing instead of failing.
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // An element that is not a JSON object throws JSONException.
                parseItem(jsonArray.getJSONObject(i), registry);
            }
        }
    }

    public abstract void parseItem(JSONObject instrument, MarketDataRegistry registry) throws JSONException;
}

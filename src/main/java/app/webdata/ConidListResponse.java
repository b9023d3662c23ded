/*
 * Turns each element of the instruments array into a market data record, looked up or created by
 * contract id in the primary filter registry, and keeps them in array order. Parsing runs in the
 * constructor through loadInstruments, after ResultBase has read total.
 */
package app.webdata;

import app.contract.ConidExchange;

import control.MarketDataRegistry;
import control.Record;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConidListResponse extends InstrumentArrayParser {
    /**
     * Field initializers run after the super call and before loadInstruments, so the list already
     * exists when parseItem adds to it.
     */
    public final List<Record> conids = new ArrayList<>();

    public ConidListResponse(final JSONObject json) throws JSONException {
        super(json);
        loadInstruments();
    }

    @Override
    public void parseItem(JSONObject instrument, MarketDataRegistry registry) throws JSONException {
        // The int id is turned back into a string for ConidExchange; a missing or non-integer
        // conid throws JSONException.
        final int conid = instrument.getInt("conid");
        conids.add(registry.getOrCreateRecord(new ConidExchange(Integer.toString(conid)), null, null));
    }

    public List<Record> getConids() {
        return conids;
    }
}

/*
 * Turns each element of the instruments array into a DropDownPresenter holding its market data
 * record, its overall score and its factor scores in array order. Records are looked up or created
 * by contract id in the registry passed in. Parsing runs in the constructor, so a malformed
 * instrument makes the whole response fail.
 */
package app.webdata;

import app.contract.ConidExchange;

import control.Record;
import control.MarketDataRegistry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.DropDownPresenter;

public class FactorScoreResponse extends InstrumentArrayParser {
    /**
     * Created before loadInstruments runs in the constructor, so parseItem can add to it.
     */
    public final List<DropDownPresenter> scores = new ArrayList<>();

    public FactorScoreResponse(final JSONObject json) throws JSONException {
        super(json);
        loadInstruments();
    }

    @Override
    public void parseItem(JSONObject instrument, MarketDataRegistry registry) throws JSONException {
        final int conid = instrument.getInt("conid");
        final Record record = registry.getOrCreateRecord(new ConidExchange(Integer.toString(conid)), null, null);
        // A missing conid, score or factor_scores array throws JSONException, which ends parsing
        // of the whole response.
        final Double score = instrument.getDouble("score");
        final List<Double> factorScore = new ArrayList<>();
        final JSONArray factorScores = instrument.getJSONArray("factor_scores");
        for (int j = 0; j < factorScores.length(); j++) {
            factorScore.add(factorScores.getDouble(j));
        }
        scores.add(new DropDownPresenter(record, score, factorScore));
    }

    public List<DropDownPresenter> getScores() {
        return scores;
    }
}

package trading;

import commands.BaseCommand;

import fix.message.ServerResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import probability.IPriceProbabilityProcessor;
import probability.PriceProbability;

/** Hands the probabilities answering a ListMessage to its processor, in the order asked. */
public class ListCommand extends BaseCommand {
    public final IPriceProbabilityProcessor processor;

    public ListCommand(IPriceProbabilityProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void onResponse(JSONObject json, ServerResponse response) {
        List<PriceProbability> out = new ArrayList<>();
        JSONArray a = json != null ? json.optJSONArray("probabilities") : null;
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject p = a.optJSONObject(i);
            out.add(p != null ? new PriceProbability(p.optDouble("price"), p.optDouble("probability")) : null);
        }
        processor.onProbabilities(out);
    }

    @Override
    public void onMessage(String message) {
        processor.fail(message);
    }
}

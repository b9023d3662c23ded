package probability;

import java.util.List;

/** Receives the probabilities of reaching asked prices (trading.ListMessage), or an error text. */
public interface IPriceProbabilityProcessor {
    void onProbabilities(List<PriceProbability> probabilities);

    void fail(String error);
}

package info;

import java.util.List;

/** Receives the corporate actions (dividends, splits) of a contract, one JSON object each. */
public interface InfoCallback {
    void onInfo(List items);
}

package atws.impact.search;

import commands.BaseCommand;

import fix.message.ServerResponse;

import org.json.JSONObject;

/** The command of an instrument search (a scan such as VolumeFilter): hands the instruments found, or the error, to its listener. */
public class InstrumentSearch extends BaseCommand {

    public interface SearchListener {
        void onInstrumentsFound(java.util.ArrayList<SearchResults.SearchResult> instruments);

        void onSearchError(String error);
    }

    private final SearchListener m_listener;

    public InstrumentSearch(SearchListener listener) {
        m_listener = listener;
    }

    @Override
    public void onResponse(JSONObject json, ServerResponse response) {
        m_listener.onInstrumentsFound(SearchResults.parse(json));
    }

    @Override
    public void onMessage(String message) {
        m_listener.onSearchError(message);
    }
}

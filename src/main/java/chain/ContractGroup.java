package chain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The options of one expiry of an option chain: none until loadContracts has asked the server for
 * them (the chain's request with the expiry; the answer lists each option's conidEx, name, strike,
 * right and price).
 */
public class ContractGroup {
    private final OptionChain m_chain;
    private final String m_expiry;
    private List<Contract> m_contracts;

    public ContractGroup(OptionChain chain, String expiry) {
        m_chain = chain;
        m_expiry = expiry;
    }

    public String expiry() {
        return m_expiry;
    }

    /** The options of the expiry; null before they are loaded. */
    public synchronized List<Contract> contracts() {
        return m_contracts != null ? new ArrayList<>(m_contracts) : null;
    }

    public void loadContracts(LoadCallback callback) {
        JSONObject request;
        try {
            request = m_chain.request().put("expiry", m_expiry);
        } catch (JSONException e) {
            callback.onFail(e.getMessage());
            return;
        }
        OptionChain.send(request, callback, json -> {
            List<Contract> contracts = new ArrayList<>();
            JSONArray list = json.optJSONArray("contracts");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject c = list.getJSONObject(i);
                contracts.add(new Contract(c.getString("conidEx"), c.optString("name"), c.optString("strike"), c.optString("right"),
                        c.optString("price", null)));
            }
            synchronized (this) {
                m_contracts = contracts;
            }
        });
    }

    @Override
    public String toString() {
        return m_expiry;
    }
}

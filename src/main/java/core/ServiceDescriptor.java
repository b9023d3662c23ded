package core;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/** A CQE service the server offers: its id, names, end point and the parameters a request must carry. */
public class ServiceDescriptor {
    private final String m_id;
    private final String m_friendlyName;
    private final String m_description;
    private final String m_endPoint;
    private final Set<String> m_requiredParams = new LinkedHashSet<>();

    public ServiceDescriptor(JSONObject json) {
        m_id = json.optString("id");
        m_friendlyName = json.optString("name", m_id);
        m_description = json.optString("description", "");
        m_endPoint = json.optString("endpoint", null);
        JSONArray params = json.optJSONArray("params");
        for (int i = 0; params != null && i < params.length(); i++) {
            m_requiredParams.add(params.optString(i));
        }
    }

    public String id() { return m_id; }
    public String friendlyName() { return m_friendlyName; }
    public String description() { return m_description; }
    public String endPoint() { return m_endPoint; }
    public Set<String> requiredParams() { return m_requiredParams; }
}

package atws.shared.structuredproperty;

import org.json.JSONObject;

/** The server's description of a structured property: its title and text. */
public class StructuredPropertyResponse {
    private final String m_title;
    private final String m_text;

    public StructuredPropertyResponse(JSONObject json) {
        m_title = json.optString("title", null);
        m_text = json.optString("text");
    }

    public String title() {
        return m_title;
    }

    public String text() {
        return m_text;
    }
}

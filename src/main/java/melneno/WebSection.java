package melneno;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.ILogger;

/**
 * A web section of the contract details screen, as the server describes them (qd_sections.json):
 * {"sections":[{"tag","title","tab","url","widgets":[{"tag","title"}]}]}. A section belongs to a tab; a section
 * may be made of widgets that the user can hide one by one.
 */
public class WebSection {
    private static final Map<String, WebSection> s_sections = new LinkedHashMap<>();

    private final String m_tag;
    private final String m_title;
    private final String m_tab;
    private final String m_url;
    private final List<WebSection> m_widgets = new ArrayList<>();

    public WebSection(String tag, String title, String tab, String url) {
        m_tag = tag;
        m_title = title;
        m_tab = tab;
        m_url = url;
    }

    public String tag() { return m_tag; }
    public String title() { return m_title; }
    public String tab() { return m_tab; }
    public String url() { return m_url; }

    public static synchronized void initialize(String content, ILogger logger) {
        try {
            JSONArray sections = new JSONObject(content).optJSONArray("sections");
            s_sections.clear();
            for (int i = 0; sections != null && i < sections.length(); i++) {
                JSONObject s = sections.getJSONObject(i);
                WebSection section = new WebSection(s.getString("tag"), s.optString("title"), s.optString("tab"), s.optString("url", null));
                JSONArray widgets = s.optJSONArray("widgets");
                for (int w = 0; widgets != null && w < widgets.length(); w++) {
                    JSONObject widget = widgets.getJSONObject(w);
                    section.m_widgets.add(new WebSection(widget.getString("tag"), widget.optString("title"), section.m_tab, null));
                }
                s_sections.put(section.m_tag, section);
            }
        } catch (JSONException e) {
            logger.err(".initialize: bad web sections " + e.getMessage());
        }
    }

    /** The sections of a tab, in the server's order; null when the server described none. */
    public static synchronized List<WebSection> sectionsForTab(String tab) {
        List<WebSection> out = new ArrayList<>();
        for (WebSection s : s_sections.values()) {
            if (s.m_tab.equals(tab)) {
                out.add(s);
            }
        }
        return out.isEmpty() ? null : out;
    }

    /** The tags of the sections of a tab. */
    public static synchronized Collection<String> sectionsFor(String tab) {
        List<WebSection> sections = sectionsForTab(tab);
        if (sections == null) {
            return null;
        }
        List<String> tags = new ArrayList<>();
        for (WebSection s : sections) {
            tags.add(s.m_tag);
        }
        return tags;
    }

    /** The widgets of a section, or null. */
    public static synchronized List<WebSection> getWidgets(String sectionTag) {
        WebSection section = s_sections.get(sectionTag);
        return section != null && !section.m_widgets.isEmpty() ? new ArrayList<>(section.m_widgets) : null;
    }
}

package model;

/** What a scanner's table shows in its headers: the scan's title and its subtitle. */
public class ScanDescription {
    private final String m_title;
    private final String m_subtitle;

    public ScanDescription(String title, String subtitle) {
        m_title = title;
        m_subtitle = subtitle;
    }

    public String getTitle() {
        return m_title;
    }

    public String getSubtitle() {
        return m_subtitle;
    }
}

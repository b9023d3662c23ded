package atws.activity.melneno;

import java.util.Map;

import melneno.UrlProvider;

import utils.BaseUrlBuilder;

/** The URL of a page below a web app host: host/path, with the parameters. */
public class WebAppUrlProvider implements UrlProvider {
    private final String m_host;
    private final Map<String, String> m_params;
    private final String m_path;

    public WebAppUrlProvider(String host, Map<String, String> params, String path) {
        m_host = host;
        m_params = params;
        m_path = path;
    }

    @Override
    public String url() {
        StringBuilder url = new StringBuilder(m_host != null ? m_host.replaceAll("/+$", "") : "");
        if (m_path != null) {
            url.append('/').append(m_path.replaceAll("^/+", ""));
        }
        return BaseUrlBuilder.appendParams(url, m_params).toString();
    }
}

package links;

import java.util.Map;

/** Gets the links the server sends (LinksCommand): by key, or why they couldn't be read. */
public interface LinksCallback {
    void onLinks(Map links);

    void onFail(String message);
}

package links;

import java.util.Map;

/**
 * Answer to a links request (the link registry, control.ServiceLocator): the links the server gave, by link type
 * key (see ServiceLocator.findLink and parse to read one), or why there are none. The registry calls onResult or
 * onError; callers implement whichever of the named steps below reads best for them, each step hands on to the
 * next, so any one of them gets the answer.
 */
public interface VideoLinkCallback {

    default void onResult(Map links) { onSuccess(links); }

    default void onSuccess(Map links) { onLoaded(links); }

    default void onLoaded(Map links) { onLinks(links); }

    default void onLinks(Map links) { onLinkLoaded(links); }

    default void onLinkLoaded(Map links) { onLinksReceived(links); }

    default void onLinksReceived(Map<?, ?> links) { onLinksResolved((Map<String, LinkEntry>) links); }

    default void onLinksResolved(Map<String, LinkEntry> links) { }

    default void onError(String reason) { onFailed(reason); }

    default void onFailed(String reason) { onFailure(reason); }

    default void onFailure(String reason) { onLinkFailed(reason); }

    default void onLinkFailed(String reason) { onLinksError(reason); }

    default void onLinksError(String reason) { }
}

package chartdata;

import commands.JsonCallback;

/**
 * Receives the market depth of a contract: {"bids": [{"price", "size", "exchange"} ...], "asks":
 * [...]}, at each change while subscribed.
 */
public interface DepthCallback extends JsonCallback {
}

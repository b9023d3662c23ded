package userdata;

import commands.JsonCallback;

/** Receives each answer of a streamed user-data request (e.g. a chart of the account's values). */
public interface DepthCallback extends JsonCallback {
}

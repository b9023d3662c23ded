package lookup;

import commands.JsonCallback;

/** Receives the session's lookup tables: {"exchanges": [...], "currencies": [...], "secTypes": [...]}. */
public interface LookupCallback extends JsonCallback {
}
